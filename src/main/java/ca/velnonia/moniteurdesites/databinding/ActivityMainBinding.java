/*
 * Binds the main screen layout to typed view references. inflate builds the view tree from the
 * layout and hands it to bind, which looks up each required child by id and stores it in a final
 * field. Callers then reach the URL field, delay spinner, site list, log view, countdown text and
 * the four buttons directly. bind fails with an exception naming the first id it cannot find, so a
 * binding either holds every view or is never created.
 */
package ca.velnonia.moniteurdesites.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ca.velnonia.moniteurdesites.R;

import com.google.android.material.button.MaterialButton;

/**
 * The constructor is private, so instances come only from bind, and every field is assigned once.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout; getRoot returns it, and mainContainer points to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAdd;

  @NonNull
  public final MaterialButton btnClearLog;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final MaterialButton btnStop;

  @NonNull
  public final EditText etUrl;

  @NonNull
  public final LinearLayout llFooter;

  /**
   * Not looked up by id: bind stores the cast root itself here, so this field can never be the
   * missing view.
   */
  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final RecyclerView rvSites;

  @NonNull
  public final Spinner spinnerDelay;

  @NonNull
  public final ScrollView svLog;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvLog;

  @NonNull
  public final TextView tvSites;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAdd,
      @NonNull MaterialButton btnClearLog, @NonNull MaterialButton btnStart,
      @NonNull MaterialButton btnStop, @NonNull EditText etUrl, @NonNull LinearLayout llFooter,
      @NonNull LinearLayout mainContainer, @NonNull RecyclerView rvSites,
      @NonNull Spinner spinnerDelay, @NonNull ScrollView svLog, @NonNull TextView tvCountdown,
      @NonNull TextView tvLog, @NonNull TextView tvSites) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnClearLog = btnClearLog;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.etUrl = etUrl;
    this.llFooter = llFooter;
    this.mainContainer = mainContainer;
    this.rvSites = rvSites;
    this.spinnerDelay = spinnerDelay;
    this.svLog = svLog;
    this.tvCountdown = tvCountdown;
    this.tvLog = tvLog;
    this.tvSites = tvSites;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A given parent only supplies layout params, and attaching
    // separately keeps the returned root as this layout rather than the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in a fixed order, so when several views are absent the error names the earliest
    // one; for example, btnAdd is reported before tvSites.
    missingId: {
      id = R.id.btnAdd;
      MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnClearLog;
      MaterialButton btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btnStart;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btnStop;
      MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.etUrl;
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.llFooter;
      LinearLayout llFooter = ViewBindings.findChildViewById(rootView, id);
      if (llFooter == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, before rvSites and the
      // later ids are checked.
      LinearLayout mainContainer = (LinearLayout) rootView;

      id = R.id.rvSites;
      RecyclerView rvSites = ViewBindings.findChildViewById(rootView, id);
      if (rvSites == null) {
        break missingId;
      }

      id = R.id.spinnerDelay;
      Spinner spinnerDelay = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDelay == null) {
        break missingId;
      }

      id = R.id.svLog;
      ScrollView svLog = ViewBindings.findChildViewById(rootView, id);
      if (svLog == null) {
        break missingId;
      }

      id = R.id.tvCountdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tvLog;
      TextView tvLog = ViewBindings.findChildViewById(rootView, id);
      if (tvLog == null) {
        break missingId;
      }

      id = R.id.tvSites;
      TextView tvSites = ViewBindings.findChildViewById(rootView, id);
      if (tvSites == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds, so no field of the new binding is null.
      return new ActivityMainBinding((LinearLayout) rootView, btnAdd, btnClearLog, btnStart,
          btnStop, etUrl, llFooter, mainContainer, rvSites, spinnerDelay, svLog, tvCountdown,
          tvLog, tvSites);
    }
    // getResourceName gives the package:type/entry form, so the message ends like ':id/tvLog'
    // rather than showing the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
