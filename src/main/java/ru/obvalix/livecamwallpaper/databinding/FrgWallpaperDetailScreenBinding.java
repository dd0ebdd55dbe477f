/*
 * Gives typed access to the eight named views of the frg_wallpaper_detail_screen layout, whose
 * root is a ConstraintLayout: an install button, two checkboxes, an icon, two text views and two
 * plain View lines. Inflating and binding follow one path, from inflate to bind. bind either
 * returns a fully populated object or throws before construction, so every public field is
 * non-null once an instance exists.
 */
package ru.obvalix.livecamwallpaper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.obvalix.livecamwallpaper.R;

public final class FrgWallpaperDetailScreenBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnInstall;

  @NonNull
  public final CheckBox chbAutoFocus;

  @NonNull
  public final CheckBox chbTripleClickPhoto;

  @NonNull
  public final ImageView ivWallpaperIcon;

  @NonNull
  public final TextView tvPreferences;

  @NonNull
  public final TextView tvTitleType;

  /**
   * vSettingLine and vTitleLine are typed as plain View, so only View members are reachable on
   * them without a cast.
   */
  @NonNull
  public final View vSettingLine;

  @NonNull
  public final View vTitleLine;

  private FrgWallpaperDetailScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnInstall, @NonNull CheckBox chbAutoFocus,
      @NonNull CheckBox chbTripleClickPhoto, @NonNull ImageView ivWallpaperIcon,
      @NonNull TextView tvPreferences, @NonNull TextView tvTitleType, @NonNull View vSettingLine,
      @NonNull View vTitleLine) {
    this.rootView = rootView;
    this.btnInstall = btnInstall;
    this.chbAutoFocus = chbAutoFocus;
    this.chbTripleClickPhoto = chbTripleClickPhoto;
    this.ivWallpaperIcon = ivWallpaperIcon;
    this.tvPreferences = tvPreferences;
    this.tvTitleType = tvTitleType;
    this.vSettingLine = vSettingLine;
    this.vTitleLine = vTitleLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgWallpaperDetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build layout parameters for the root. attachToRoot stays
   * false so the returned view is the inflated root that bind expects, and addView attaches it
   * afterwards. A null parent with attachToParent true throws NullPointerException at addView.
   */
  @NonNull
  public static FrgWallpaperDetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_wallpaper_detail_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgWallpaperDetailScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, and the first null result breaks out of
    // the block with that ID kept. The checks run in a fixed order, so if both checkboxes were
    // absent only chbAutoFocus would be reported.
    missingId: {
      id = R.id.btnInstall;
      Button btnInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.chbAutoFocus;
      CheckBox chbAutoFocus = ViewBindings.findChildViewById(rootView, id);
      if (chbAutoFocus == null) {
        break missingId;
      }

      id = R.id.chbTripleClickPhoto;
      CheckBox chbTripleClickPhoto = ViewBindings.findChildViewById(rootView, id);
      if (chbTripleClickPhoto == null) {
        break missingId;
      }

      id = R.id.ivWallpaperIcon;
      ImageView ivWallpaperIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWallpaperIcon == null) {
        break missingId;
      }

      id = R.id.tvPreferences;
      TextView tvPreferences = ViewBindings.findChildViewById(rootView, id);
      if (tvPreferences == null) {
        break missingId;
      }

      id = R.id.tvTitleType;
      TextView tvTitleType = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleType == null) {
        break missingId;
      }

      id = R.id.vSettingLine;
      View vSettingLine = ViewBindings.findChildViewById(rootView, id);
      if (vSettingLine == null) {
        break missingId;
      }

      id = R.id.vTitleLine;
      View vTitleLine = ViewBindings.findChildViewById(rootView, id);
      if (vTitleLine == null) {
        break missingId;
      }

      // Only reached when all eight lookups succeeded; the root cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FrgWallpaperDetailScreenBinding((ConstraintLayout) rootView, btnInstall,
          chbAutoFocus, chbTripleClickPhoto, ivWallpaperIcon, tvPreferences, tvTitleType,
          vSettingLine, vTitleLine);
    }
    // getResourceName turns the numeric ID into a readable name, for example
    // ru.obvalix.livecamwallpaper:id/btnInstall.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
