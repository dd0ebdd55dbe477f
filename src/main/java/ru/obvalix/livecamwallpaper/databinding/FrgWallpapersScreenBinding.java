/*
 * Collects the seven named views of the frg_wallpapers_screen layout, a ConstraintLayout root with
 * two buttons, two LinearLayouts and three TextViews, into final public fields. Inflation and
 * binding share one path: inflate produces the root and passes it to bind. bind searches the root
 * for each ID in a fixed order and builds the object only if none is missing.
 */
package ru.obvalix.livecamwallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvalix.livecamwallpaper.R;

public final class FrgWallpapersScreenBinding implements ViewBinding {
  /**
   * getRoot returns this same object, typed as ConstraintLayout rather than View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnClearWallpaper;

  @NonNull
  public final Button btnRating;

  @NonNull
  public final LinearLayout llMirrorPhone;

  @NonNull
  public final LinearLayout llTransparentPhone;

  @NonNull
  public final TextView privacyPolice;

  @NonNull
  public final TextView tvSelectWallpaper;

  @NonNull
  public final TextView tvTitle;

  private FrgWallpapersScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnClearWallpaper, @NonNull Button btnRating,
      @NonNull LinearLayout llMirrorPhone, @NonNull LinearLayout llTransparentPhone,
      @NonNull TextView privacyPolice, @NonNull TextView tvSelectWallpaper,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClearWallpaper = btnClearWallpaper;
    this.btnRating = btnRating;
    this.llMirrorPhone = llMirrorPhone;
    this.llTransparentPhone = llTransparentPhone;
    this.privacyPolice = privacyPolice;
    this.tvSelectWallpaper = tvSelectWallpaper;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument overload with no parent, so the root takes no layout
   * parameters from a container and is not attached.
   */
  @NonNull
  public static FrgWallpapersScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgWallpapersScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the root's layout parameters match it, but attachToRoot is
    // false so the returned view is the layout root itself. Attaching with true would return the
    // parent, and bind would look in the wrong place.
    View root = inflater.inflate(R.layout.frg_wallpapers_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgWallpapersScreenBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; a null result breaks to the code after the block with id
    // unchanged. For example, if privacyPolice is missing, the first four lookups succeed, id
    // equals R.id.privacyPolice, and tvSelectWallpaper and tvTitle are never searched.
    missingId: {
      id = R.id.btnClearWallpaper;
      Button btnClearWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (btnClearWallpaper == null) {
        break missingId;
      }

      id = R.id.btnRating;
      Button btnRating = ViewBindings.findChildViewById(rootView, id);
      if (btnRating == null) {
        break missingId;
      }

      id = R.id.llMirrorPhone;
      LinearLayout llMirrorPhone = ViewBindings.findChildViewById(rootView, id);
      if (llMirrorPhone == null) {
        break missingId;
      }

      id = R.id.llTransparentPhone;
      LinearLayout llTransparentPhone = ViewBindings.findChildViewById(rootView, id);
      if (llTransparentPhone == null) {
        break missingId;
      }

      id = R.id.privacyPolice;
      TextView privacyPolice = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolice == null) {
        break missingId;
      }

      id = R.id.tvSelectWallpaper;
      TextView tvSelectWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectWallpaper == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FrgWallpapersScreenBinding((ConstraintLayout) rootView, btnClearWallpaper,
          btnRating, llMirrorPhone, llTransparentPhone, privacyPolice, tvSelectWallpaper, tvTitle);
    }
    // The message reports only the first missing view, so fixing one ID may reveal another on the
    // next run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
