package app.util;

/**
 * Interface definition for a callback to be invoked when a logo in title bar
 * is clicked.
 */
public interface LogoClickListener {

  /**
   * Called when a logo in title bar has been clicked.
   */
  void onLogoClick();
}
