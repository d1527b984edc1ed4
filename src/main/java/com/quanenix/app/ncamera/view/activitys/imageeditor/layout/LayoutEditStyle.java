package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

/**
 * A collage style offered in the style strip; LayoutAdapter's templates stand for the styles.
 */
final class LayoutEditStyle {
}
