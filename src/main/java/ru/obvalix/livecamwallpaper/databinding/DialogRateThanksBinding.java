/*
 * Binds the dialog_rate_thanks layout, a LinearLayout root holding one button, closeDialog.
 * inflate creates the layout and defers to bind, which returns a binding or throws when the button
 * is absent.
 */
package ru.obvalix.livecamwallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvalix.livecamwallpaper.R;

public final class DialogRateThanksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeDialog;

  private DialogRateThanksBinding(@NonNull LinearLayout rootView, @NonNull Button closeDialog) {
    this.rootView = rootView;
    this.closeDialog = closeDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateThanksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateThanksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's own root; attaching is done
    // by addView only when requested.
    View root = inflater.inflate(R.layout.dialog_rate_thanks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateThanksBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is assigned inside the call so that, on failure, the code after the block can still
      // turn it into a resource name for the message.
      Button closeDialog = ViewBindings.findChildViewById(rootView, id = R.id.closeDialog);
      if (closeDialog == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException.
      return new DialogRateThanksBinding((LinearLayout) rootView, closeDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
