/*
 * Binds the frg_privacy_police layout: a LinearLayout root with a title TextView and a WebView.
 * Inflating goes through bind, which looks up tvTitle and then wvPrivacy and throws a
 * NullPointerException naming whichever is missing first.
 */
package ru.obvalix.livecamwallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvalix.livecamwallpaper.R;

public final class FrgPrivacyPoliceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WebView wvPrivacy;

  private FrgPrivacyPoliceBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
      @NonNull WebView wvPrivacy) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.wvPrivacy = wvPrivacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPrivacyPoliceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPrivacyPoliceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned View is the layout root, not the parent, while
    // still taking layout parameters from the parent when one is given.
    View root = inflater.inflate(R.layout.frg_privacy_police, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPrivacyPoliceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.wvPrivacy;
      WebView wvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (wvPrivacy == null) {
        break missingId;
      }

      return new FrgPrivacyPoliceBinding((LinearLayout) rootView, tvTitle, wvPrivacy);
    }
    // If tvTitle is missing, id still equals R.id.tvTitle and wvPrivacy is never searched, so only
    // one ID is ever reported even when both are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
