/*
 * Holds typed references to the four named views of the dialog_rate_app layout under a ScrollView
 * root. Either inflate overload inflates that layout and passes its root to bind. bind finds each
 * view by ID and builds the object only when all four exist; otherwise it throws, naming the first
 * missing ID.
 */
package ru.obvalix.livecamwallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.obvalix.livecamwallpaper.R;

public final class DialogRateAppBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRate;

  @NonNull
  public final TextInputEditText etRateComment;

  @NonNull
  public final RatingBar rbRateApp;

  @NonNull
  public final TextInputLayout tilComment;

  private DialogRateAppBinding(@NonNull ScrollView rootView, @NonNull Button btnRate,
      @NonNull TextInputEditText etRateComment, @NonNull RatingBar rbRateApp,
      @NonNull TextInputLayout tilComment) {
    this.rootView = rootView;
    this.btnRate = btnRate;
    this.etRateComment = etRateComment;
    this.rbRateApp = rbRateApp;
    this.tilComment = tilComment;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters from it, but attaching is left to
    // addView below. With attachToRoot true, LayoutInflater would return the parent rather than
    // the inflated root, and bind would search the wrong view. When attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.dialog_rate_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateAppBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID last looked up, so breaking out of this block reports exactly the
    // view that was missing. Lookups run in field order: if btnRate exists but etRateComment does
    // not, the message names etRateComment and the later two are never checked.
    missingId: {
      id = R.id.btnRate;
      Button btnRate = ViewBindings.findChildViewById(rootView, id);
      if (btnRate == null) {
        break missingId;
      }

      id = R.id.etRateComment;
      TextInputEditText etRateComment = ViewBindings.findChildViewById(rootView, id);
      if (etRateComment == null) {
        break missingId;
      }

      id = R.id.rbRateApp;
      RatingBar rbRateApp = ViewBindings.findChildViewById(rootView, id);
      if (rbRateApp == null) {
        break missingId;
      }

      id = R.id.tilComment;
      TextInputLayout tilComment = ViewBindings.findChildViewById(rootView, id);
      if (tilComment == null) {
        break missingId;
      }

      return new DialogRateAppBinding((ScrollView) rootView, btnRate, etRateComment, rbRateApp,
          tilComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
