/*
 * Lets a form pick a document file, checks its size and type, and shows it as a preview image or a
 * type icon. The view creates a strategy object (PDF or any file) from the control's document
 * type. That object supplies the empty value, thumbnail, file mask, MIME type and icon. The picked
 * Uri comes back through onActivityResult and is resolved to a path in the background. The path
 * then passes through the strategy's setResultFile into setFile and setValue, and setValue updates
 * the image and notifies listeners. For PDFs, the first page is rendered to a JPEG thumbnail, and
 * any saved PDF form-editor record is deleted when the file is replaced or cleared.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.database.orm.SaveFormValueHelper;
import com.solrafen.snappii.database.orm.SaveFormValueRecord;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.ResolveFileContentTask;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SDocumentValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds the document value for one upload control, and handles clicks and activity results for it.
 */
public class SDocumentInputView extends ImageIconInputView implements WaitActivityResult {

    /**
     * Control config, assigned by createView before init reads its document type.
     */
    private DocumentUploadInput input;
    /**
     * Per-type strategy chosen in init; it stays null until init has run, so no method that uses
     * it may be called before then.
     */
    private Implementation IMPL;
    /**
     * Current value, always a clone made by setValue and carrying this view's control id.
     */
    private SDocumentValue value;

    /**
     * Strategy used when the control's document type is PDF: it makes thumbnails and ties in with
     * the saved PDF form-editor record.
     */
    public class PdfImplementation extends Implementation {

        public PdfImplementation(DocumentUploadInput control) {
            super(control);
        }

        @Override
        public SDocumentValue createEmptyValue() {
            return SPdfDocumentValue.createEmpty();
        }

        @Override
        public String getThumbnailPath(File file) {
            return getThumbnailPdfPath(file);
        }

        /**
         * Renders page 0 and saves it as a JPEG in the thumbnails storage, named from the file's
         * base name plus the current milliseconds, for example "report" becomes
         * "report1712345678901.jpg". It returns null if rendering fails, the save throws, or the
         * file does not exist afterwards. The bitmap is recycled in every case once the save has
         * been tried.
         */
        private String getThumbnailPdfPath(File file) {
            String resultPath = null;
            Bitmap bmp = renderPage(0, file);//bitmap of the first page of the pdf
            if (bmp != null) {
                try {
                    String fileName = FilenameUtils.getBaseName(file.getPath()) + Long.toString(System.currentTimeMillis());
                    File filePreview = InternalStorageProvider.getInstance().getAppStorage().thumbnails().newFile(fileName + ".jpg");
                    Utils.saveBitmapToFile(filePreview, bmp);

                    if (filePreview != null && filePreview.exists()) {
                        resultPath = filePreview.getAbsolutePath();//path to Preview file;
                    }
                } catch (IOException e) {
                    Timber.e(e);
                } finally {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            return resultPath;
        }

        /**
         * create bitmap from index page
         */
        private Bitmap renderPage(int index, File pdfFile) {
            Bitmap bitmap = null;
            PdfRenderer pdfRenderer = null;
            PdfRenderer.Page page = null;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                // check index overflow
                if (pdfRenderer.getPageCount() <= index) {
                    return null;
                }
                try {
                    page = pdfRenderer.openPage(index);
                } catch (IllegalStateException e) {
                    Timber.e(e);
                    // a page is still open; take it from the renderer
                    Field field = PdfRenderer.class.getDeclaredField("mCurrentPage");
                    field.setAccessible(true);
                    page = (PdfRenderer.Page) field.get(pdfRenderer);
                }
                // Bitmap size is the page's own width and height, with four bytes per pixel in
                // ARGB_8888.
                bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } catch (Exception e) {
                Timber.e(e);
            } finally {
                // Closes the page, then the descriptor, then the renderer; a failure in any close
                // is logged and skips the closes after it.
                try {
                    if (page != null) {
                        page.close();
                    }
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }
                    if (pdfRenderer != null) {
                        // release the renderer
                        pdfRenderer.close();
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            return bitmap;
        }

        @Override
        public String getFileMask() {
            return "*.pdf";
        }

        @Override
        public String getMimeType() {
            return "application/pdf";
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_document_pdf;
        }

        @Override
        public void clear() {
            // Deletes the stored PDF form-editor value, then the view resets itself to an empty
            // value.
            resetSavedPdfFormValue(getPdfEditorControlId());
        }

        /**
         * Does nothing unless the app config has a control with this id; otherwise it deletes the
         * record selected by that id and an empty second key. SQL errors are ignored, and the
         * helper is closed on every path.
         */
        private void resetSavedPdfFormValue(String controlId) {
            if (SnappiiApplication.getConfig().getControlById(controlId) == null) {
                return;
            }
            SaveFormValueHelper dbHelper = SaveFormValueHelper.getHelper(getContext());
            SaveFormValueRecord record = null;
            try {
                record = dbHelper.selectOne(controlId, "");
                if (record != null) {
                    dbHelper.delete(record);
                }
            } catch (SQLException e) {
                // No Need to log on this case
            } finally {
                dbHelper.close();
            }
        }

        /**
         * Control "doc1" yields "doc1_pdfFormEditor".
         */
        public String getPdfEditorControlId() {
            return getControlId() + "_pdfFormEditor";
        }

        /**
         * Control "doc1" yields "doc1pdfFormEditor-container", with no underscore.
         */
        public String getPdfEditorWrapperId() {
            return getControlId() + "pdfFormEditor-container";
        }

        /**
         * A PDF-type control rejects any file whose detected MIME type is not application/pdf: it
         * shows a toast and keeps the old value. An accepted file first drops the saved
         * form-editor record, so earlier form data is not paired with the new PDF.
         */
        @Override
        public void setResultFile(File file) {
            String mimeType = FileUtils.getMimeType(getContext(), file);
            boolean wrongDocumentFormat = input.getDocumentType() == DocumentUploadInput.DocumentType.PDF && !getMimeType().equals(mimeType);
            if (wrongDocumentFormat) {
                Toast.makeText(getContext(), Utils.getLocalString("errorDocumentFormat",
                        "Wrong document format"), Toast.LENGTH_LONG).show();
            } else {
                resetSavedPdfFormValue(getPdfEditorControlId());
                super.setResultFile(file);
            }
        }
    }

    /**
     * Strategy for controls of any other document type: it accepts every file and makes no
     * thumbnail.
     */
    public class AnyDocumentImplementation extends Implementation {

        public AnyDocumentImplementation(DocumentUploadInput control) {
            super(control);
        }

        @Override
        public SDocumentValue createEmptyValue() {
            return SDocumentValue.createEmpty();
        }

        @Override
        public String getThumbnailPath(File file) {
            // With no preview path, setValue shows the file icon instead of an image.
            return null;
        }

        @Override
        public String getFileMask() {
            return "*.*";
        }

        @Override
        public String getMimeType() {
            return "*/*";
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_document_file;
        }
    }

    /**
     * Per-document-type behaviour; subclasses supply the value factory, thumbnail, mask, MIME type
     * and icon.
     */
    public abstract class Implementation {

        private final DocumentUploadInput control;

        public Implementation(DocumentUploadInput control) {
            this.control = control;
        }

        public abstract SDocumentValue createEmptyValue();

        public abstract String getThumbnailPath(File file);

        public abstract String getFileMask();

        public abstract String getMimeType();

        public abstract int getIconRes();

        /**
         * Default is a no-op; only the PDF strategy has stored state to remove.
         */
        public void clear() {

        }

        /**
         * The user-input listener is notified after setFile even when the size check rejected the
         * file.
         */
        public void setResultFile(File file) {
            setFile(file);
            notifyUserInputListener();
        }
    }

    public SDocumentInputView(Context context) {
        super(context);
    }

    /**
     * input must be set before init, because init reads its document type to pick IMPL.
     */
    public static SDocumentInputView createView(Context context, DocumentUploadInput control) {
        SDocumentInputView view = new SDocumentInputView(context);
        view.setControlId(control.getControlId());
        view.setRequired(control.isRequired());
        view.setScaleType(control.getImageScaleType());
        view.input = control;
        view.init();
        return view;
    }

    private void init() {
        // A PDF document type gets PdfImplementation; every other type gets
        // AnyDocumentImplementation.
        IMPL = input.getDocumentType() == DocumentUploadInput.DocumentType.PDF ? new PdfImplementation(input) : new AnyDocumentImplementation(input);
        initIconResourceId(getEmptyDrawableRes());
        setOnClickListener(this);
    }

    /**
     * Builds a fresh non-empty value with the file path and, when available, a thumbnail path,
     * then shows a success toast. An oversized file leaves the value unchanged and shows the size
     * toast instead.
     */
    private void setFile(File file) {
        String message;
        if (checkMaxFileSize(file)) {
            SDocumentValue val = IMPL.createEmptyValue();
            val.setControlId(getControlId());
            val.setPath(file.getAbsolutePath());

            String previewPath = IMPL.getThumbnailPath(file);
            if (previewPath != null) {
                val.setPreviewPath(previewPath);
            }
            val.setEmpty(false);
            setValue(val);
            message = Utils.getLocalString("successDocumentUpload", "Your file was successfully uploaded");
        } else {
            message = "The file is too large. Maximum 130 MB available";
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public int getEmptyDrawableRes() {
        return R.drawable.ic_input_attachment;
    }

    @Override
    public SDocumentValue getValue() {
        return value;
    }

    /**
     * Stores a clone under this view's id. A non-blank preview path shows that image; otherwise
     * the image is hidden and the icon is the attachment icon for an empty value, or the
     * strategy's icon for a set one. View listeners are notified on every call.
     */
    public void setValue(SDocumentValue value) {
        this.value = value.clone(getControlId());
        String previewPath = this.value.getPreviewPath();
        if (StringUtils.isNotBlank(previewPath)) {
            showImage(previewPath);
        } else {
            boolean emptyValue = this.value.isEmpty();
            hideImage();
            setIconResourceId(emptyValue ? getEmptyDrawableRes() : IMPL.getIconRes());
        }

        notifyViewListener(this.value);
    }

    @Override
    public void setValue(SValue value) {
        setValue((SDocumentValue) value);
    }

    /**
     * Strategy cleanup runs before the empty value is set, so the PDF editor record is gone before
     * listeners see the empty value.
     */
    public void clear() {
        IMPL.clear();
        setValue(IMPL.createEmptyValue());
    }


    @Override
    protected void onClickInternal(View v) {
        // Copies the listener field into a local so the null check and the call use the same
        // reference.
        SButtonListener sButtonClickListener = this.sButtonClickListener;
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }


    @Override
    public boolean onActivityResult(SBundle result) {
        if (!result.getControlId().equals(getControlId())) {
            return false;
        }
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData().getData() == null) {
                Timber.e("onActivityResult returned Uri is null");
                Toast.makeText(getContext(), Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_SHORT).show();
                return false;
            }

            ResolveFileContentTask resolveFileContentTask = new ResolveFileContentTask(getContext()) {
                @Override
                protected void onPostExecute(String path) {
                    File file = new File(path);
                    IMPL.setResultFile(file);
                }
            };
            resolveFileContentTask.execute(result.getData().getData());

        }

        return false;
    }

    private boolean checkMaxFileSize(File result) {

        // 130 × 1024 × 1024 = 136314880 bytes, matching the 130 MB in the toast; a file of exactly
        // that size passes.
        return result.length() <= 136314880L;
    }

    public Implementation getImpl() {
        return IMPL;
    }
}
