/*
 * Binds the item_site layout, a LinearLayout whose one required child is the tvUrl text view.
 * inflate builds the row and bind resolves tvUrl by id, so callers can keep the binding instead of
 * searching the row on each use.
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

public final class ItemSiteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvUrl;

  private ItemSiteBinding(@NonNull LinearLayout rootView, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_site, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSiteBinding bind(@NonNull View rootView) {
    // With only one view to find, the check is inline and needs none of the labeled-block pattern
    // used by the other bindings. The id is still turned into its resource name for the message.
    int id = R.id.tvUrl;
    TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
    if (tvUrl == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast happens after the lookup, so a row whose root is not a LinearLayout but lacks tvUrl
    // reports the missing id, not a ClassCastException.
    return new ItemSiteBinding((LinearLayout) rootView, tvUrl);
  }
}
