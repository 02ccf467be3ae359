/*
 * Binds the custom_actionbar layout, a RelativeLayout holding a title text and a version text, to
 * typed fields. inflate creates the view tree and passes it to bind, which resolves both text
 * views by id in order. It either returns a complete binding or throws NullPointerException naming
 * the absent id.
 */
package ca.velnonia.moniteurdesites.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ca.velnonia.moniteurdesites.R;

/**
 * Only bind can construct it, so tvTitle and tvVersionHeader are both non-null once it exists.
 */
public final class CustomActionbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersionHeader;

  private CustomActionbarBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvTitle,
      @NonNull TextView tvVersionHeader) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvVersionHeader = tvVersionHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the root's layout params here. Attachment happens below, so the
    // returned root is always this layout, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomActionbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVersionHeader;
      TextView tvVersionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout. It runs only after
      // both lookups succeed, so a missing child is reported first.
      return new CustomActionbarBinding((RelativeLayout) rootView, tvTitle, tvVersionHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
