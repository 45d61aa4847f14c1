/*
 * Marker type: a ParametrizedRunnable<T> with no members of its own.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import com.solrafen.snappii.interfaces.ParametrizedRunnable;

interface PdfPageTask<T> extends ParametrizedRunnable<T> {
}
