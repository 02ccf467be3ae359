/*
 * Binds the layout_action_bar layout, a LinearLayout with a title text and a version text, to
 * typed fields. inflate produces the tree and passes it to bind, which checks tvActionBarTitle,
 * then tvActionBarVersion, and throws NullPointerException with the resource name of the first one
 * absent. It has the same shape as the custom action bar binding, but it targets a different
 * layout and root type.
 */
package ca.velnonia.moniteurdesites.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ca.velnonia.moniteurdesites.R;

public final class LayoutActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvActionBarTitle;

  @NonNull
  public final TextView tvActionBarVersion;

  private LayoutActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvActionBarTitle, @NonNull TextView tvActionBarVersion) {
    this.rootView = rootView;
    this.tvActionBarTitle = tvActionBarTitle;
    this.tvActionBarVersion = tvActionBarVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout rather than the parent. Passing
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.layout_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActionBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tvActionBarTitle;
      TextView tvActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionBarTitle == null) {
        break missingId;
      }

      id = R.id.tvActionBarVersion;
      TextView tvActionBarVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvActionBarVersion == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children were found; a different root
      // type throws ClassCastException here.
      return new LayoutActionBarBinding((LinearLayout) rootView, tvActionBarTitle,
          tvActionBarVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
