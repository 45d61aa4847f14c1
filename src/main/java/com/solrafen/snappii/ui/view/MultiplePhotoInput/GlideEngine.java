package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine; the system picker behind Matisse draws its own pictures.
 */
public class GlideEngine implements ImageEngine {
}
