/*
 * Lets the user crop a chosen picture on screen, then writes and uploads the crops.
 * imageSelectedFromGallery records a path and orientation, and onResume later loads that file. It
 * builds a downscaled, rotated copy for display, fits it into the edit area and lays a selection
 * rectangle with four corner buttons over it. updateEditorInput and renderEditor then move,
 * resize, drag and zoom the view each frame. onSelectionFinished maps the on-screen selection back
 * onto the full-size unrotated source and writes one or two scaled crops to scratch files. Profile
 * images are uploaded at once; feature images only set a flag that a later check*Upload call reads
 * to copy and upload them under id-bearing names.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.input.MyInputProcessor;
import com.briradex.engine.ui.element.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetUploader {

  /**
   * Controller that supplies screen size, asset cache, JPEG writer, upload client, alerts and
   * fragment control to every stage.
   */
  EngineController engine;

  /**
   * Centred, zoom-scaled placement of the displayed image; updateDisplay computes each new zoomed
   * size around this rectangle's centre and writes the result into both this and sourceDrawRect.
   */
  Rectangle prettySourceDrawRect;
  /**
   * Where the image is actually drawn; dragging moves only this rectangle, and
   * extractPixmapFromSelection measures the selection against it.
   */
  Rectangle sourceDrawRect;
  /**
   * Fitted placement at zoom 1, recorded by initNewSourceImage; zoomed sizes are this width and
   * height times zoom.
   */
  Rectangle origDrawRect;
  Sprite sourceDrawSprite;

  /**
   * Full-resolution decoded file, kept unrotated; every crop is read from it, not from the display
   * copy.
   */
  Pixmap sourcePic;
  /**
   * Downscaled and rotated copy that backs sourcePicTexture, so the editor shows the picture in
   * currentPicOrientation.
   */
  Pixmap sourceDrawPic;
  Pixmap outlineBaker;
  /**
   * Downscaled but unrotated intermediate produced by shrinkAndRotate.
   */
  Pixmap shrunkenPlaceholder;
  /**
   * Latest crop; each extractPixmapFromSelection call replaces it, so after onSelectionFinished it
   * holds the last size written.
   */
  Pixmap destPic;
  Texture sourcePicTexture;
  Texture destPicTexture;

  /**
   * Set by onSelectionFinished for the feature types and read by the matching check*Upload method
   * to decide whether to upload.
   */
  boolean postFeaturePicUploadScheduled;
  boolean responseFeaturePicUploadScheduled;
  boolean threadFeaturePicUploadScheduled;

  MyInputProcessor inputProcessor;

  List<Button> dots;

  /**
   * Crop rectangle in y-up screen coordinates; every resize path keeps its size equal to
   * selectionWidth and selectionHeight.
   */
  Rectangle selectionDraw;
  /**
   * Mirror of selectionDraw's size; extractPixmapFromSelection and renderEditor read these values.
   */
  float selectionWidth, selectionHeight;

  /**
   * Selection constraints chosen per photo type in openImageEditor; forceRatio is height divided
   * by width, and 0 means it is off.
   */
  boolean forceSquare;
  float forceRatio;

  /**
   * First-pointer positions in y-up screen coordinates; lastTouch is copied from thisTouch at the
   * end of every updateEditorInput call, so their difference is the movement since the previous
   * frame.
   */
  Vector2 lastTouch;
  Vector2 thisTouch;

  /**
   * Second-pointer positions, used only for the pinch distance.
   */
  Vector2 lastTouch2;
  Vector2 thisTouch2;

  /**
   * Zero marks "no previous sample", so the first pinch frame only records a distance and does not
   * zoom.
   */
  float lastPinchDist;

  Vector2 thisDrag;

  /**
   * Gesture state for the image; the transitions in updateEditorInput never set both to true.
   */
  boolean draggingImage;
  boolean pinchingImage;

  /**
   * Display scale relative to origDrawRect, clamped by onPinchZoom to 0.25..3.
   */
  float zoom;

  float editAreaHeight;

  /**
   * Corner handles of the selection; created once by checkButtonsInitialized and placed by
   * updateSelectionDots.
   */
  Button cornerTR, cornerTL, cornerBR, cornerBL;

  boolean buttonsInitialized;

  /**
   * scheduledPicOrientation is the normalized angle waiting for onResume; currentPicOrientation is
   * the angle applied to both the display copy and the crop.
   */
  int scheduledPicOrientation;
  int currentPicOrientation;

  /**
   * Chooses PNG over JPEG scratch files, but only for the profile picture path.
   */
  boolean useTransparentUpload;

  /**
   * A non-null value means an image load is pending for the next onResume.
   */
  String scheduledPicPath;

  /**
   * Stores the controller only; init must run before any other method because it creates the
   * rectangles and vectors the rest write into.
   */
  public AssetUploader(EngineController controlIn) {
    this.engine = controlIn;
  }

  public void init() {
    sourceDrawRect = new Rectangle(0, 0, 1, 1);
    prettySourceDrawRect = new Rectangle(0, 0, 1, 1);
    origDrawRect = new Rectangle(0, 0, 1, 1);
    selectionDraw = new Rectangle(0, 0, 1, 1);
    currentPicOrientation = 0;

    dots = new ArrayList<Button>();

    lastTouch = new Vector2(0f, 0f);
    thisTouch = new Vector2(0f, 0f);
    lastTouch2 = new Vector2(0f, 0f);
    thisTouch2 = new Vector2(0f, 0f);

    thisDrag = new Vector2(0f, 0f);

    // Desktop input processor; its scroll value drives zoom in updateEditorInput.
    inputProcessor = new MyInputProcessor(engine);
  }

  /**
   * Only records the request; decoding waits until onResume, which loads the file when
   * scheduledPicPath is set. An orientation of -90, for example, is stored as 270.
   */
  public void imageSelectedFromGallery(String path, int orientation) {
    SmartLog.log("AssetUploader imageSelectedFromGallery() sourcePic rot:" + orientation);
    // Resets the format for every new pick, so a caller that wants PNG must call
    // setTransparencyUpload(true) after this method and before onSelectionFinished.
    this.setTransparencyUpload(false);
    this.scheduledPicPath = path;
    this.scheduledPicOrientation = getNormalizedRotation(orientation);
    SmartLog.log("AssetUploader imageSelectedFromGallery() sourcePic normalized rot:" + scheduledPicOrientation);
  }

  /**
   * Writes crops sized for the requesting photo type, then either uploads them (profile picture
   * and background) or flags them for a later check*Upload call. Types without a case do nothing.
   */
  public void onSelectionFinished() {
    SmartLog.log("AssetUploader onSelectionFinished()");
    switch (engine.assetCacher.getRequestingPhotoType()) {
      case PROFILE_PIC:
        // The size argument becomes the crop's longer side; with the square selection forced for
        // this type, this gives a 200x200 image.
        destPic = extractPixmapFromSelection(200);
        if(this.useTransparentUpload) {
          // The PNG and JPEG branches write to different extensions, and uploadProfilePic picks
          // its files by the same flag, so the flag must not change between these writes and that
          // call.
          PixmapIO.writePNG(engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic.nqpng"), destPic);
        }
        else {
          FileHandle uploadProfPic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic.nqjpg");
          engine.actionResolver.writeJpeg(uploadProfPic, destPic);
        }
        // Second extraction from the same selection at a 500 px longer side, for the large
        // variant.
        destPic = extractPixmapFromSelection(500);
        if(this.useTransparentUpload) {
          PixmapIO.writePNG(engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic_Lg.nqpng"), destPic);
        }
        else {
          FileHandle uploadProfPicLg = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic_Lg.nqjpg");
          engine.actionResolver.writeJpeg(uploadProfPicLg, destPic);
        }
        SmartLog.log("AssetUploader onSelectionFinished() finalizing...");
        // Reads the two files just written, so it must stay after both writes.
        uploadProfilePic();
        break;
      case PROFILE_BG_PIC:
        // Single 600 px crop; its shape comes from the forceRatio selection set for this type in
        // openImageEditor.
        destPic = extractPixmapFromSelection(600);
        FileHandle uploadProfBGPic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfBGPic_Md.nqjpg");
        engine.actionResolver.writeJpeg(uploadProfBGPic, destPic);
        SmartLog.log("AssetUploader onSelectionFinished() finalizing...");
        uploadProfileBackgroundPic();
        break;
      case THREAD_FEATURE:
        SmartLog.log("AssetUploader onSelectionFinished() submitting 1st...");
        // The files are written now, but uploading waits for checkThreadFeaturePickUpload, which
        // supplies the thread id used in the uploaded file names.
        destPic = extractPixmapFromSelection(300);
        FileHandle uploadThreadFeaturePic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadThreadFeature_Tn.nqjpg");
        engine.actionResolver.writeJpeg(uploadThreadFeaturePic, destPic);
        destPic = extractPixmapFromSelection(800);
        FileHandle uploadThreadFeaturePicLg = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadThreadFeature_Lg.nqjpg");
        engine.actionResolver.writeJpeg(uploadThreadFeaturePicLg, destPic);
        SmartLog.log("AssetUploader onSelectionFinished() finalizing...");
        // The editor closes before the new-thread fragment is told that a picture is ready.
        engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
        this.setThreadFeaturePicUploadScheduled(true);
        engine.game.notifyNewThreadFragmentOfPic();
        SmartLog.log("AssetUploader onSelectionFinished() DONE!");
        break;
      case POST_FEATURE:
        // Post features have no square or ratio constraint in openImageEditor, so the crop keeps
        // whatever shape the user gave the selection.
        destPic = extractPixmapFromSelection(550);
        FileHandle uploadPostFeaturePic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadPostFeature_Tn.nqjpg");
        engine.actionResolver.writeJpeg(uploadPostFeaturePic, destPic);
        destPic = extractPixmapFromSelection(970);
        FileHandle uploadPostFeaturePicLg = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadPostFeature_Lg.nqjpg");
        engine.actionResolver.writeJpeg(uploadPostFeaturePicLg, destPic);
        engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
        this.setPostFeaturePicUploadScheduled(true);
        engine.game.notifyNewPostFragmentOfPic();
        break;
      case RESPONSE_FEATURE:
        // Same 550 and 970 sizes as posts, written under response file names that
        // uploadResponseFeaturePic reads later.
        destPic = extractPixmapFromSelection(550);
        FileHandle uploadRespFeaturePic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadRespFeature_Tn.nqjpg");
        engine.actionResolver.writeJpeg(uploadRespFeaturePic, destPic);
        destPic = extractPixmapFromSelection(970);
        FileHandle uploadRespFeaturePicLg = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadRespFeature_Lg.nqjpg");
        engine.actionResolver.writeJpeg(uploadRespFeaturePicLg, destPic);
        engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
        this.setResponseFeaturePicUploadScheduled(true);
        engine.game.notifyNewResponseFragmentOfPic();
        break;
    }

  }

  /**
   * Maps the on-screen selection onto the unrotated full-size source and returns a crop whose
   * longer side is size. Example at orientation 0: sourceDrawRect (100,200,400,300) and a 200x150
   * selection at (200,275) give fractions 0.25, 0.25, 0.5, 0.5. A 2000x1500 source then gives a
   * 1000x750 region at (500,375), and size 500 produces a 500x375 crop.
   */
  private Pixmap extractPixmapFromSelection(int size) {

    float sourceSelectionWidth;
    float sourceSelectionHeight;
    float selectionXPercent;
    float selectionYPercent;
    float selectionWidthPercent;
    float selectionHeightPercent;

    float sourceSelectionX;
    float sourceSelectionY;

    Rectangle selectionPct = new Rectangle();

    // Fractions of the displayed image, measured from its bottom-left corner because screen y
    // grows upward.
    selectionXPercent = (selectionDraw.x - sourceDrawRect.x) / sourceDrawRect.width;
    selectionYPercent = (selectionDraw.y - sourceDrawRect.y) / sourceDrawRect.height;
    selectionHeightPercent = selectionHeight / sourceDrawRect.height;
    selectionWidthPercent = selectionWidth / sourceDrawRect.width;

    SmartLog.log("AssetUploader onSelectionFinished() currentPicOrientation: " + currentPicOrientation);

    // The display shows the rotated copy while sourcePic is unrotated, so each case swaps or
    // mirrors the fractions. At 90 and 270 the displayed width spans the source height, and the
    // reverse.
    switch(currentPicOrientation) {
      case 0:
        sourceSelectionWidth = sourcePic.getWidth() * selectionWidthPercent;
        sourceSelectionHeight = sourcePic.getHeight() * selectionHeightPercent;
        sourceSelectionX = sourcePic.getWidth() * selectionXPercent;
        sourceSelectionY = sourcePic.getHeight() * selectionYPercent;
        break;
      case 90:
        sourceSelectionWidth = sourcePic.getWidth() * selectionHeightPercent;
        sourceSelectionHeight = sourcePic.getHeight() * selectionWidthPercent;
        sourceSelectionX = sourcePic.getWidth() * (selectionYPercent);
        sourceSelectionY = sourcePic.getHeight() * (1.0F - selectionXPercent) - sourceSelectionHeight;
        break;
      case 180:
        sourceSelectionWidth = sourcePic.getWidth() * selectionWidthPercent;
        sourceSelectionHeight = sourcePic.getHeight() * selectionHeightPercent;
        sourceSelectionX = sourcePic.getWidth() * (1.0F - selectionXPercent) - sourceSelectionWidth;
        sourceSelectionY = sourcePic.getHeight() * (1.0F - selectionYPercent) - sourceSelectionHeight;
        break;
      case 270:
        sourceSelectionWidth = sourcePic.getWidth() * selectionHeightPercent;
        sourceSelectionHeight = sourcePic.getHeight() * selectionWidthPercent;
        sourceSelectionX = sourcePic.getWidth() * (1.0F - selectionYPercent) - sourceSelectionWidth;
        sourceSelectionY = sourcePic.getHeight() * selectionXPercent;
        break;
      // Angles other than the four right angles fall here with a zero-sized region.
      default:
        sourceSelectionX = 0;
        sourceSelectionY = 0;
        sourceSelectionWidth = 0;
        sourceSelectionHeight = 0;
        break;
    }

    SmartLog.log("AssetUploader onSelectionFinished() sourceSelectionWidth: " + sourceSelectionWidth);
    SmartLog.log("AssetUploader onSelectionFinished() sourceSelectionHeight: " + sourceSelectionHeight);

    int destPicWidth;
    int destPicHeight;

    // The longer side gets size and the other keeps the aspect ratio; equal sides take the else
    // branch, so a square crop is size by size.
    if(sourceSelectionWidth > sourceSelectionHeight) {
      destPicWidth = size;
      destPicHeight = (int) (destPicWidth * (sourceSelectionHeight / sourceSelectionWidth));
    }
    else {
      destPicHeight = size;
      destPicWidth = (int) (destPicHeight * (sourceSelectionWidth / sourceSelectionHeight));
    }

    destPic = new Pixmap(destPicWidth, destPicHeight, Pixmap.Format.RGBA8888);

    // Scales the source region into the whole destination; the y is flipped because the selection
    // is measured from the bottom while Pixmap rows count from the top. In the example above the
    // rows start at 1500 - 375 - 750 = 375.
    destPic.drawPixmap(sourcePic,
            (int)sourceSelectionX,
            sourcePic.getHeight() - (int)sourceSelectionY - (int)sourceSelectionHeight,
            (int)sourceSelectionWidth,
            (int)sourceSelectionHeight, 0, 0, destPicWidth, destPicHeight);

    // Turns the crop to match what the user saw; at 90 and 270 this swaps width and height back to
    // the displayed shape.
    destPic = rotatePixmap2(destPic, currentPicOrientation);
    // Preview texture that renderEditor draws on desktop; it is replaced by every extraction, so
    // it shows the last size produced.
    destPicTexture = new Texture(new PixmapTextureData(destPic, destPic.getFormat(), false, false, true));

    return destPic;
  }

  /**
   * Copies each scratch file to a name that carries the thread id and random value between '@'
   * separators, then uploads the copy, thumbnail first and large second. Of the values passed in,
   * the ids reach the upload only through that file name.
   */
  private void uploadThreadFeaturePic(int random, int newThreadId) {
    SmartLog.log("AssetUploader uploadThreadFeaturePic()");
    final File uFile;

    FileHandle uploadThreadFeaturePic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadThreadFeature_Tn.nqjpg");
    FileHandle uploadThreadFeaturePicCopy = engine.assetCacher.resolveFileScratch("Drarora/scratch/thread/threadFeaturePicTn@" + newThreadId + "@" + random + "@.nqjpg");
    uploadThreadFeaturePic.copyTo(uploadThreadFeaturePicCopy);
    uFile = uploadThreadFeaturePicCopy.file();
    engine.actionResolver.uploadSfsFile(uFile, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");

    FileHandle uploadThreadFeaturePicLg = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadThreadFeature_Lg.nqjpg");
    FileHandle uploadThreadFeaturePicCopyLg= engine.assetCacher.resolveFileScratch("Drarora/scratch/thread/threadFeaturePicLg@" + newThreadId + "@" + random + "@.nqjpg");
    uploadThreadFeaturePicLg.copyTo(uploadThreadFeaturePicCopyLg);
    final File uFile2;
    uFile2= uploadThreadFeaturePicCopyLg.file();
    engine.actionResolver.uploadSfsFile(uFile2, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
  }

  /**
   * Same scheme as thread features, with post id, thread id and random value placed in that order
   * in the name.
   */
  private void uploadPostFeaturePic(int random, int newThreadId, int newPostId) {
    SmartLog.log("AssetUploader uploadPostFeaturePic()");
    final File uFile;

    FileHandle uploadPostFeaturePic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadPostFeature_Tn.nqjpg");
    FileHandle uploadPostFeaturePicCopy = engine.assetCacher.resolveFileScratch("Drarora/scratch/post/postFeaturePicTn@" + newPostId + "@" + newThreadId + "@" + random + "@.nqjpg");
    uploadPostFeaturePic.copyTo(uploadPostFeaturePicCopy);
    uFile = uploadPostFeaturePicCopy.file();
    engine.actionResolver.uploadSfsFile(uFile, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");

    FileHandle uploadPostFeaturePicLg = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadPostFeature_Lg.nqjpg");
    FileHandle uploadPostFeaturePicCopyLg= engine.assetCacher.resolveFileScratch("Drarora/scratch/post/postFeaturePicLg@" + newPostId + "@" + newThreadId + "@" + random + "@.nqjpg");
    uploadPostFeaturePicLg.copyTo(uploadPostFeaturePicCopyLg);
    final File uFile2;
    uFile2= uploadPostFeaturePicCopyLg.file();
    engine.actionResolver.uploadSfsFile(uFile2, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
  }

  /**
   * The file name orders the values as response id, thread, post, random, which differs from the
   * parameter order (post before thread).
   */
  private void uploadResponseFeaturePic(int random, int lastSelectedPost, int lastSelectedThread, int newResponseId) {
    SmartLog.log("AssetUploader uploadResponseFeaturePic()");
    final File uFile;

    FileHandle uploadRespFeaturePic = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadRespFeature_Tn.nqjpg");
    FileHandle uploadRespFeaturePicCopy = engine.assetCacher.resolveFileScratch("Drarora/scratch/response/respFeaturePicTn@" + newResponseId + "@" + lastSelectedThread + "@" + lastSelectedPost + "@" + random + "@.nqjpg");
    uploadRespFeaturePic.copyTo(uploadRespFeaturePicCopy);
    uFile = uploadRespFeaturePicCopy.file();
    engine.actionResolver.uploadSfsFile(uFile, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");

    FileHandle uploadRespFeaturePicLg = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadRespFeature_Lg.nqjpg");
    FileHandle uploadRespFeaturePicCopyLg= engine.assetCacher.resolveFileScratch("Drarora/scratch/response/respFeaturePicLg@" + newResponseId + "@" + lastSelectedThread + "@" + lastSelectedPost + "@"  + random + "@.nqjpg");
    uploadRespFeaturePicLg.copyTo(uploadRespFeaturePicCopyLg);
    final File uFile2;
    uFile2= uploadRespFeaturePicCopyLg.file();
    engine.actionResolver.uploadSfsFile(uFile2, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
  }

  /**
   * Uploads the large file and then the small one, then closes the editor; the extension must
   * follow the same useTransparentUpload value that onSelectionFinished used when writing.
   */
  private void uploadProfilePic() {
    SmartLog.log("AssetUploader uploadResponseFeaturePic()");
    FileHandle file = this.useTransparentUpload ? engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic_Lg.nqpng") :engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic_Lg.nqjpg");
    final File uFile = file.file();

    engine.actionResolver.uploadSfsFile(uFile, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");

    file = this.useTransparentUpload ? engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic.nqpng") :engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfPic.nqjpg");
    final File uFile2 = file.file();
    engine.actionResolver.uploadSfsFile(uFile2, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");

    engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
  }

  /**
   * Uploads the single background crop written by onSelectionFinished, then closes the editor.
   */
  private void uploadProfileBackgroundPic() {
    SmartLog.log("AssetUploader uploadProfileBackgroundPic()");
    FileHandle file = engine.assetCacher.resolveFileScratch("Drarora/scratch/uploadProfBGPic_Md.nqjpg");
    final File uFile = file.file();

    engine.actionResolver.uploadSfsFile(uFile, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");

    engine.game.getFragment(EngineController.FragmentStateType.IMAGE_EDITOR).close();
  }

  /**
   * Returns whether a thread feature was flagged; when it was, the upload runs inline between
   * showing and hiding the waiting overlay.
   */
  public boolean checkThreadFeaturePickUpload(int random, int newThreadId) {
    boolean result = false;
    if(this.isThreadFeaturePicUploadScheduled()) {
      result = true;
      engine.startWaitingOverlay("Uploading image...");
      uploadThreadFeaturePic(random, newThreadId);
      engine.stopWaitingOverlay();
    }
    return result;
  }

  /**
   * Post counterpart of checkThreadFeaturePickUpload, using the post flag and post naming.
   */
  public boolean checkPostFeaturePickUpload(int random, int newThreadId, int newPostId) {
    boolean result = false;
    if(this.isPostFeaturePicUploadScheduled()) {
      result = true;
      engine.startWaitingOverlay("Uploading image...");
      uploadPostFeaturePic(random, newThreadId, newPostId);
      engine.stopWaitingOverlay();
    }
    return result;
  }

  /**
   * Response counterpart, using the response flag and response naming.
   */
  public boolean checkResponseFeaturePickUpload(int random, int lastSelectedPost, int lastSelectedThread, int newResponseId) {
    boolean result = false;
    if(this.isResponseFeaturePicUploadScheduled()) {
      result = true;
      engine.startWaitingOverlay("Uploading image...");
      uploadResponseFeaturePic(random, lastSelectedPost, lastSelectedThread, newResponseId);
      engine.stopWaitingOverlay();
    }
    return result;
  }

  /**
   * Opens the pending image once, then clears the path so later resumes do nothing. On Android the
   * path is resolved as absolute; elsewhere it is resolved relative to external storage.
   */
  public synchronized void onResume() {
    if(scheduledPicPath != null) {
      FileHandle fileHandle = Gdx.files.external(scheduledPicPath);
      openImageEditor((Gdx.app.getType() == Application.ApplicationType.Android) ? Gdx.files.absolute(scheduledPicPath) : fileHandle, scheduledPicPath, scheduledPicOrientation);
      scheduledPicPath = null;// Don't clear scheduledPicOrientation - the path is used to check if anything is scheduled
    }
  }

  /**
   * Prepares the editor for the requesting photo type and opens it. Profile and thread pictures
   * force a square, backgrounds force Constants.bgProfPicRatio, and other types are free. Any
   * exception, such as a file that cannot be decoded, is logged and shown as an alert, and the
   * editor fragment is not opened.
   */
  private synchronized void openImageEditor(FileHandle file, String path, int sourcePicOrientation) {
    try {
      if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
        // On desktop the scroll-wheel processor must be installed so updateEditorInput can read
        // zoom input.
        Gdx.input.setInputProcessor(inputProcessor);
      }
      // Starts from the angle recorded at selection time; onRotatePressed changes it afterwards.
      currentPicOrientation = sourcePicOrientation;
      forceSquare = false;
      forceRatio = 0.0F;
      switch (engine.assetCacher.getRequestingPhotoType()) {
        case PROFILE_PIC:
          forceSquare = true;
          break;
        case PROFILE_BG_PIC:
          forceRatio = Constants.bgProfPicRatio;
          break;
        case THREAD_FEATURE:
          forceSquare = true;
          break;
      }
      // Must run before initNewSourceImage, which positions the corner buttons through
      // updateSelectionDots.
      checkButtonsInitialized();
      // Decodes the whole file at full size; this is the pixmap every crop is read from.
      sourcePic = new Pixmap(file);
      SmartLog.log("AssetUploader openImageEditor() sourcePic.width" + sourcePic.getWidth());
      SmartLog.log("AssetUploader openImageEditor() sourcePic.height" + sourcePic.getHeight());
      generateEditPixmaps();
      engine.game.openFragment(EngineController.FragmentStateType.IMAGE_EDITOR, false);
    }
    catch(Exception e) {
      SmartLog.logError("error", e);
      engine.alertManager.alert("Error loading image format");
    }
  }

  /**
   * Rebuilds only the display resources, in this order: release the old ones, shrink and rotate,
   * create the texture, then refit and reset the selection. sourcePic is kept, so rotating never
   * re-reads the file.
   */
  private void generateEditPixmaps() {
    disposeEditPixmaps();
    shrinkAndRotate();
    sourcePicTexture = new Texture(new PixmapTextureData(sourceDrawPic, sourceDrawPic.getFormat(), false, false, true));
    initNewSourceImage();
  }

  /**
   * Each disposal sits in its own try block, so an exception from one still lets the others run.
   * The fields are not set to null, and clearEdittingCache wraps the same disposals the same way.
   */
  private void disposeEditPixmaps() {
    try {
      if(sourcePicTexture != null) sourcePicTexture.dispose();
    }
    catch(GdxRuntimeException e){

    }
    try {
      if(sourceDrawPic != null) sourceDrawPic.dispose();
    }
    catch(GdxRuntimeException e){

    }
    try {
      if(shrunkenPlaceholder != null) shrunkenPlaceholder.dispose();
    }
    catch(GdxRuntimeException e){

    }
  }

  /**
   * Clockwise subtracts 90 and counterclockwise adds 90; for example, 0 rotated clockwise becomes
   * -90 and normalizes to 270. Regenerating also resets the zoom and the selection.
   */
  public void onRotatePressed(boolean clockwise) {
    int rotateBy = (clockwise) ? -90 : 90;
    currentPicOrientation = currentPicOrientation + rotateBy;
    currentPicOrientation = getNormalizedRotation(currentPicOrientation);
    generateEditPixmaps();
  }

  /**
   * Adds 360 until the value is non-negative, then subtracts 360 while it is above 270. Multiples
   * of 90 land in 0..270 (-90 becomes 270, 450 becomes 90), but a value such as 300 ends at -60
   * because the first loop does not run again.
   */
  public int getNormalizedRotation(int currentPicOrientation)
  {
    // Normalize angle
    while(currentPicOrientation < 0) {
      currentPicOrientation += 360;
    }
    while(currentPicOrientation > 270) {
      currentPicOrientation -= 360;
    }
    return currentPicOrientation;
  }

  /**
   * Creates the four handles once, sized at 7.5% of the smaller screen dimension. If the initial
   * assets are not loaded yet, nothing is created and the handles stay null until a later call
   * finds the assets ready.
   */
  private void checkButtonsInitialized() {
    if(cornerTR == null) {
      if(engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
        float selSize = engine.mindim * 0.075f;
        this.cornerTR = new Button(engine, 0, 0, selSize, selSize, true);
        this.cornerTR.setTexture(engine.game.assetProvider.numberBubble);
        this.cornerTR.setColor(Color.WHITE);
        this.cornerTR.setColorDepressed(Color.GRAY);
        this.cornerTR.setWobbleReact(true);
        this.cornerTR.setSound(engine.game.assetProvider.buttonSound);
        this.cornerTL = new Button(engine, 0, 0, selSize, selSize, true);
        this.cornerTL.setTexture(engine.game.assetProvider.numberBubble);
        this.cornerTL.setColor(Color.WHITE);
        this.cornerTL.setColorDepressed(Color.GRAY);
        this.cornerTL.setWobbleReact(true);
        this.cornerTL.setSound(engine.game.assetProvider.buttonSound);
        this.cornerBR = new Button(engine, 0, 0, selSize, selSize, true);
        this.cornerBR.setTexture(engine.game.assetProvider.numberBubble);
        this.cornerBR.setColor(Color.WHITE);
        this.cornerBR.setColorDepressed(Color.GRAY);
        this.cornerBR.setWobbleReact(true);
        this.cornerBR.setSound(engine.game.assetProvider.buttonSound);
        this.cornerBL = new Button(engine, 0, 0, selSize, selSize, true);
        this.cornerBL.setTexture(engine.game.assetProvider.numberBubble);
        this.cornerBL.setColor(Color.WHITE);
        this.cornerBL.setColorDepressed(Color.GRAY);
        this.cornerBL.setWobbleReact(true);
        this.cornerBL.setSound(engine.game.assetProvider.buttonSound);
        // List order TR, BR, TL, BL decides which handle wins in updateEditorInput when several
        // are pressed.
        this.dots.add(this.cornerTR);
        this.dots.add(this.cornerBR);
        this.dots.add(this.cornerTL);
        this.dots.add(this.cornerBL);
      }
    }
  }

  /**
   * Builds the display copy. Sources under 1020 on both sides keep their size. Otherwise a source
   * wider than 1020 is scaled to width 1020, and the rest to height 1020. For example, 3000x2000
   * becomes 1020x680, 2000x3000 becomes 1020x1530, and 800x1500 becomes 544x1020.
   */
  private void shrinkAndRotate() {

    float ratio;
    int dim = 1020;

    if(Math.max(sourcePic.getWidth(), sourcePic.getHeight()) < dim) {
      shrunkenPlaceholder = new Pixmap(sourcePic.getWidth(), sourcePic.getHeight(), Pixmap.Format.RGBA8888);
    }
    else {
      ratio = (float)sourcePic.getWidth() / (float)sourcePic.getHeight();
      if(sourcePic.getWidth() > dim) {
        shrunkenPlaceholder = new Pixmap(dim, (int)((float)dim/ratio), Pixmap.Format.RGBA8888);
      }
      else {
        shrunkenPlaceholder = new Pixmap((int)((float)dim * ratio), dim, Pixmap.Format.RGBA8888);
      }
    }
    // Scales the whole source into the placeholder.
    shrunkenPlaceholder.drawPixmap(sourcePic, 0, 0, sourcePic.getWidth(), sourcePic.getHeight(), 0, 0, shrunkenPlaceholder.getWidth(), shrunkenPlaceholder.getHeight());
    // Only this display copy is rotated; sourcePic stays as decoded, which is why
    // extractPixmapFromSelection remaps coordinates.
    sourceDrawPic = rotatePixmap2(shrunkenPlaceholder, currentPicOrientation);
  }

  /**
   * Copies only the pixels that isRoundedPixel keeps into a new pixmap of the same size and
   * format. Pixels it excludes are never drawn, so they keep whatever the new pixmap starts with.
   */
  private Pixmap roundPixmapCorners(Pixmap p) {
    Pixmap pm = new Pixmap(p.getWidth(), p.getHeight(), p.getFormat());
    int increment = 1;
    int width = p.getWidth();
    int heigth = p.getHeight();
    for(int i = 0; i < width; i += increment) {
      for(int j = 0; j < heigth; j += increment) {
        if(!isRoundedPixel(i, j, width, heigth)) {
          pm.drawPixel(i, j, p.getPixel(i, j));
        }
      }
    }
    return pm;
  }

  /**
   * A pixel is excluded when its distance from the centre, truncated to an int, exceeds 0.69 times
   * the width. For w = h = 100 the limit is 69; corner (0,0) is about 70.7 away, truncates to 70,
   * and is excluded.
   */
  private boolean isRoundedPixel(int x, int y, int w, int h) {
    boolean result = false;
    int innerRadius = ((w/10)*4);
    float radius = w * 0.69F;
    int centerX = w/2;
    int centerY = h/2;

    if((int)(Vector2.len(Math.abs(centerX - x), Math.abs(centerY - y)))>radius) result = true;
    return result;
  }

  /**
   * Rotates by moving each source pixel to a position mirrored about the centres of the two
   * pixmaps. For 90 and 270 the width and height swap. At 90, image-space (x, y) goes to roughly
   * (y, w - x): the top edge becomes the left edge, a quarter turn counterclockwise as seen on
   * screen, and 270 turns the other way. Example at 90 with w=4, h=2: source (1,0) lands at (0,3).
   */
  public Pixmap rotatePixmap2(Pixmap src, int degree) {
    int w = src.getWidth();
    int h = src.getHeight();
    int newW = w;
    int newH = h;
    if (degree == 90 || degree == -90 || degree == 270) {
      newW = h;
      newH = w;
    }
    Pixmap newPixmap = new Pixmap(newW, newH, src.getFormat());
    int xOrigo = w / 2;
    int yOrigo = h / 2;
    int offsetX = newW / 2;
    int offsetY = newH / 2;
    int x0, y0;
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        // Offsets from the source centre; each case reflects these around the destination centre.
        x0 = xOrigo - x;
        y0 = yOrigo - y;

        // rotate
        int x1 = 0, y1 = 0;

        switch (degree) {
          case 0: {
            x1 = offsetX - x0;
            y1 = offsetY - y0;
            break;
          }
          case 180: {
            x1 = offsetX + x0;
            y1 = offsetY + y0;
            break;
          }
          case 90: {
            x1 = offsetX - y0;
            y1 = offsetY + x0;
            break;
          }
          case 270: {
            x1 = offsetX + y0;
            y1 = offsetY - x0;
            break;
          }
        }
        newPixmap.drawPixel(x1, y1, src.getPixel(x, y));
      }
    }

    return newPixmap;
  }

  /**
   * Resizes the image around the centre of prettySourceDrawRect. For example, a 400x300 rectangle
   * at (100,100) with zoom 1.5 becomes 600x450 at (0,25), keeping its centre at (300,250). Both
   * rectangles get the same values, so an offset added to sourceDrawRect by dragging is replaced
   * by the centred position.
   */
  private void updateDisplay() {
    float oldX = prettySourceDrawRect.x;
    float oldY = prettySourceDrawRect.y;
    float newWidth = origDrawRect.width * zoom;
    float newHeight = origDrawRect.height * zoom;
    float diffX = prettySourceDrawRect.width - newWidth;
    float diffY = prettySourceDrawRect.height - newHeight;
    float newX = (prettySourceDrawRect.x) + (0.5F * diffX);
    float newY = (prettySourceDrawRect.y) + (0.5F * diffY);
    this.sourceDrawRect.set(newX, newY, newWidth, newHeight);
    this.prettySourceDrawRect.set(newX, newY, newWidth, newHeight);
  }

  /**
   * Resets the zoom and fits the display texture into the edit area. That area is the screen
   * height minus 0.235 times the smaller screen dimension, by the full screen width. A 1500x1000
   * texture in a 1080x1500 area has ratio 1.5, above 0.72, so it fits the width at 993.6x662.4 and
   * is centred.
   */
  public void initNewSourceImage() {

    zoom = 1f;
    float editHeight = engine.height - engine.mindim * 0.15f - (engine.mindim * 0.085F);
    float editWidth = engine.width;

    float origUserImgRatio = (float)this.sourcePicTexture.getWidth() / (float)this.sourcePicTexture.getHeight();
    float origCanvasRatio = editWidth/editHeight;
    // A narrower-than-canvas image fills 95% of the height; otherwise it fills 92% of the width.
    if(origUserImgRatio < origCanvasRatio ) { // fit height
      this.prettySourceDrawRect.height = editHeight * 0.95F;
      this.prettySourceDrawRect.width = this.prettySourceDrawRect.height * origUserImgRatio;
    }
    else { // fit width
      this.prettySourceDrawRect.width = editWidth * 0.92F;
      this.prettySourceDrawRect.height = this.prettySourceDrawRect.width / origUserImgRatio;
    }
    this.prettySourceDrawRect.x = editWidth * 0.5f - this.prettySourceDrawRect.width * 0.5f;
    this.prettySourceDrawRect.y = editHeight * 0.5f - this.prettySourceDrawRect.height * 0.5f;
    SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.x" + prettySourceDrawRect.x);
    SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.y" + prettySourceDrawRect.y);
    SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.width" + prettySourceDrawRect.width);
    SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.height" + prettySourceDrawRect.height);
    // Records the zoom-1 placement that updateDisplay scales from.
    this.origDrawRect.set(prettySourceDrawRect.x, prettySourceDrawRect.y, prettySourceDrawRect.width, prettySourceDrawRect.height);
    updateDisplay();

    // The initial selection follows the constraint: a square of the shorter displayed side, full
    // width times forceRatio (which can be taller than the image), or the whole displayed image.
    // It is centred on the same point as the image.
    if(forceSquare) {
      selectionHeight = selectionWidth = Math.min(prettySourceDrawRect.width, prettySourceDrawRect.height);
    }
    else if(forceRatio > 0.0F) {
      selectionWidth = prettySourceDrawRect.width;
      selectionHeight = prettySourceDrawRect.width * this.forceRatio;
    }
    else {
      selectionWidth = prettySourceDrawRect.width;
      selectionHeight = prettySourceDrawRect.height;
    }
    selectionDraw.set(editWidth * 0.5f - selectionWidth * 0.5f,
            editHeight * 0.5f - selectionHeight * 0.5f,
            selectionWidth,
            selectionHeight);

    // Requires the corner buttons to exist, so checkButtonsInitialized must have created them
    // first.
    updateSelectionDots();
  }

  /**
   * Returns the rotated display copy, not the full-size source.
   */
  public Pixmap getProfPicCanvas() {
    return sourceDrawPic;
  }

  public void setProfPicCanvas(Pixmap source) {
    sourceDrawPic = source;
  }

  /**
   * Releases every pixmap and texture, including the preview, and detaches the input processor.
   */
  public void dispose() {
    this.clearEdittingCache(true);
    Gdx.input.setInputProcessor(null);
  }

  public Texture getSourcePicTexture() {
    return sourcePicTexture;
  }

  public void setSourcePicTexture(Texture sourcePicTexture) {
    this.sourcePicTexture = sourcePicTexture;
  }

  /**
   * Draws the image, then four 70%-black panes covering everything outside the selection. The side
   * panes extend by a small border above and below the selection. Yellow edge strips and the four
   * handles are drawn on top, and all handles must already exist.
   */
  public void renderEditor(SpriteBatch batch, Rectangle arbitraryCanvas, float delta) {

    // Draw source image
    batch.draw(sourcePicTexture, sourceDrawRect.x, sourceDrawRect.y, sourceDrawRect.width, sourceDrawRect.height);
    batch.setColor(0.0f, 0.0f, 0.0f, 0.7f);

    // Left pane
    float border = engine.mindim *0.0023f;
    batch.draw(engine.game.assetProvider.pane,
            0,
            selectionDraw.y - border,
            selectionDraw.x,
            selectionDraw.height + border * 2.0f);

    // Top pane
    batch.draw(engine.game.assetProvider.pane,
            0,
            selectionDraw.y + selectionDraw.height,
            engine.width,
            engine.height - (selectionDraw.y + selectionDraw.height));

    // Right pane
    batch.draw(engine.game.assetProvider.pane,
            selectionDraw.x + selectionDraw.width,
            selectionDraw.y - border,
            engine.width - (selectionDraw.x + selectionDraw.width),
            selectionDraw.height + border * 2.0f);

    // Bottom pane
    batch.draw(engine.game.assetProvider.pane,
            0,
            0,
            engine.width,
            selectionDraw.y);

    // Edge strips are 1% of the smaller screen dimension and lie inside the selection, so they
    // never cover the dimmed panes.
    float cropEdge = engine.mindim * 0.01f;

    // Left edge
    batch.setColor(1.0f, 1.0f, 0.0f, 0.4f);
    batch.draw(engine.game.assetProvider.pane,
            selectionDraw.x,
            selectionDraw.y,
            cropEdge,
            selectionDraw.height);

    // Top edge
    batch.draw(engine.game.assetProvider.pane,
            selectionDraw.x,
            selectionDraw.y + selectionHeight - cropEdge,
            selectionDraw.width,
            cropEdge);

    // Right edge
    batch.draw(engine.game.assetProvider.pane,
            selectionDraw.x + selectionWidth - cropEdge,
            selectionDraw.y,
            cropEdge,
            selectionDraw.height);

    // Bottom edge
    batch.draw(engine.game.assetProvider.pane,
            selectionDraw.x,
            selectionDraw.y,
            selectionDraw.width,
            cropEdge);

    // The handles are drawn after the panes and strips so they sit on top of them.
    this.cornerBL.render(batch, delta);
    this.cornerTL.render(batch, delta);
    this.cornerBR.render(batch, delta);
    this.cornerTR.render(batch, delta);

    // An additional helpful passthrough for desktop
    if(Gdx.app.getType() == Application.ApplicationType.Desktop && this.destPicTexture != null) {
      batch.draw(this.destPicTexture, 0, 0, engine.mindim * 0.3F, engine.mindim * 0.3F);
    }
  }

  /**
   * destroyDestPic governs only the preview texture; the destPic pixmap and the other resources
   * are disposed on every call. The fields keep their references, and each disposal swallows
   * GdxRuntimeException.
   */
  public void clearEdittingCache(final boolean destroyDestPic) {
    if(destroyDestPic && this.destPicTexture != null) {
      try {
        this.destPicTexture.dispose();
      }
      catch(GdxRuntimeException e){

      }
    }
    if(sourcePic != null) {
      try {
        sourcePic.dispose();
      }
      catch(GdxRuntimeException e){

      }
    }
    if(sourceDrawPic != null) {
      try {
        sourceDrawPic.dispose();
      }
      catch(GdxRuntimeException e){

      }
    }
    if(sourcePicTexture != null) {
      try {
        sourcePicTexture.dispose();
      }
      catch(GdxRuntimeException e){

      }
    }
    if(destPic != null) {
      try {
        destPic.dispose();
      }
      catch(GdxRuntimeException e){

      }
    }
    if(shrunkenPlaceholder != null) {
      try {
        shrunkenPlaceholder.dispose();
      }
      catch(GdxRuntimeException e){

      }
    }
    if(outlineBaker != null) {
      try {
        outlineBaker.dispose();
      }
      catch(GdxRuntimeException e){

      }
    }

  }

  /**
   * Runs once per frame. A pressed handle takes priority and resizes the selection. Otherwise a
   * touch inside the selection recentres it, and a touch outside starts or continues a drag or
   * pinch of the image. Touch y is flipped because input reports y from the top of the screen.
   */
  public void updateEditorInput() {

    boolean touchingButton = false;
    boolean touching;
    boolean touching2;

    // Any handle reporting input through checkInputWide blocks image gestures for this frame, even
    // when none is pressed.
    for (Button b : this.dots) {
      if(b.checkInputWide(2.0F, 2.0F)) {
        touchingButton = true;
      }
    }

    // Only the first pressed handle in list order is moved.
    for (Button b : this.dots) {
      if(b.depressed) {
        if (Gdx.input.justTouched()) {
          thisTouch.x = Gdx.input.getX();
          thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
        } else {
          if (Gdx.input.isTouched()) {
            thisTouch.x = Gdx.input.getX();
            thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
          }
        }
        updateSelectionSquareFromMovedDot(b);
        touchingButton = true;
        break;
      }
    }

    if(!touchingButton) {

      // touching2 is true only on the first frame of a touch, so drags and pinches start on
      // touch-down and not when a finger slides in from elsewhere.
      if (Gdx.input.justTouched()) {
        thisTouch.x = Gdx.input.getX();
        thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
        touching = true;
        touching2 = true;
      } else {
        if (Gdx.input.isTouched()) {
          thisTouch.x = Gdx.input.getX();
          thisTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
          touching = true;
          touching2 = false;
        }
        else {
          touching = false;
          touching2 = false;
        }
      }

      boolean touching2_2 = false;

      // Second pointer, used for pinch zoom
      if (Gdx.input.isTouched(1)) {
        thisTouch2.x = Gdx.input.getX(1);
        thisTouch2.y = Gdx.graphics.getHeight() - Gdx.input.getY(1);
        touching2_2 = true;
      }
      // Desktop uses the scroll wheel for zoom
      if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
          Gdx.input.setInputProcessor(this.inputProcessor);
        }
        float lastScroll = inputProcessor.getLastScrolled() * -0.01f;
        if(lastScroll != 0.0F) {
          this.onPinchZoom(lastScroll);
        }
      }

      if(touching) {
        // While no gesture is active, a touch inside the selection recentres the selection on the
        // finger every frame, instead of moving the image.
        if(selectionDraw.contains(thisTouch) && !draggingImage && !pinchingImage) {
          centerSelectionOnTouch();
        }
        else {
          // An ongoing drag becomes a pinch when a second finger appears; lastPinchDist is reset
          // so the first pinch frame does not jump.
          if(draggingImage) {
            if(touching2_2) {
              pinchingImage = true;
              draggingImage = false;
              lastPinchDist = 0;
            }
            else {
              dragSourceRect();
            }
          }
          else if(pinchingImage) {
            if(!touching2_2) {
              pinchingImage = false;
            }
            else {
              pinchSourceRect();
            }
          }
          else if(touching2 && thisTouch.y < engine.height * 0.82F) {
            if(touching2_2) {
              pinchingImage = true;
              lastPinchDist = 0;
            }
            else {
              draggingImage = true;
            }
          }
        }
      }
      else {
        draggingImage = false;
        pinchingImage = false;
        lastPinchDist = 0;
      }
    }
    // Runs on every frame, including handle frames, so the next drag delta starts from this
    // frame's position.
    lastTouch.x = thisTouch.x;
    lastTouch.y = thisTouch.y;
    lastTouch2.x = thisTouch2.x;
    lastTouch2.y = thisTouch2.y;
  }

  /**
   * Zooms by the change in distance between the two fingers, scaled by twice the smaller screen
   * dimension. With mindim 1000, a distance growing by 50 px adds 0.1 to zoom.
   */
  private void pinchSourceRect() {
    SmartLog.log("AssetUploader pinchSourceRect x: " + thisDrag.x);
    thisDrag.x = thisTouch.x - lastTouch.x;
    thisDrag.y = thisTouch.y - lastTouch.y;
    float pinchDist = (float) Math.sqrt( Math.pow(thisTouch.x - thisTouch2.x, 2.0)  + Math.pow(thisTouch.y - thisTouch2.y, 2.0));
    if(lastPinchDist != 0) {
      onPinchZoom((pinchDist - lastPinchDist) / engine.mindim * 2.0F);
    }
    lastPinchDist = pinchDist;
  }

  /**
   * Clamps the zoom to 0.25..3 and rescales the display around its centre.
   */
  public void onPinchZoom(float amt) {
    SmartLog.log("AssetUploader onPinchZoom amt: " + amt);
    zoom += amt;
    if(zoom < 0.25f) {
      zoom = 0.25f;
    }
    if(zoom > 3) {
      zoom = 3;
    }
    SmartLog.log("AssetUploader onPinchZoom new zoom: " + zoom);
    updateDisplay();
  }

  /**
   * Moves only sourceDrawRect by this frame's finger movement; the selection does not move with
   * it.
   */
  private void dragSourceRect() {
    SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
    thisDrag.x = thisTouch.x - lastTouch.x;
    thisDrag.y = thisTouch.y - lastTouch.y;
    SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
    SmartLog.log("AssetUploader dragSourceRect y: " + thisDrag.y);
    sourceDrawRect.setPosition(sourceDrawRect.x + thisDrag.x, sourceDrawRect.y + thisDrag.y);
  }

  /**
   * Keeps the selection size and moves its centre to the finger, then moves the handles with it.
   */
  private void centerSelectionOnTouch() {
    selectionDraw.setCenter(thisTouch.x, thisTouch.y);
    updateSelectionDots();
  }

  /**
   * Resizes the selection from the dragged handle while the opposite corner stays fixed. A touch
   * that would cross either edge meeting at that fixed corner is ignored. In square mode both
   * sides take the larger extent. In ratio mode the larger extent wins: with ratio 0.5, extents
   * 300x100 give 300x150 and 100x200 give 400x200. Free mode follows the finger exactly.
   */
  private void updateSelectionSquareFromMovedDot(Button b) {

    boolean result = true;
    float newSquareSide = 0;
    float newSquareHorizontal = 0;
    float newSquareVertical = 0;

    // For the top-right handle the touch must stay right of and above the bottom-left corner.
    if(b == cornerTR) {
      if(thisTouch.x <= selectionDraw.x) result = false;
      if(thisTouch.y <= selectionDraw.y) result = false;
    }
    if(b == cornerTL) {
      if(thisTouch.x >= selectionDraw.x + selectionWidth) result = false;
      if(thisTouch.y <= selectionDraw.y) result = false;
    }
    if(b == cornerBR) {
      if(thisTouch.x <= selectionDraw.x) result = false;
      if(thisTouch.y >= selectionDraw.y + selectionHeight) result = false;
    }
    if(b == cornerBL) {
      if(thisTouch.x >= selectionDraw.x + selectionWidth) result = false;
      if(thisTouch.y >= selectionDraw.y + selectionHeight) result = false;
    }

    if(result) {
      // The top-right handle keeps x and y, so only the width and height change.
      if (b == cornerTR) {
        if(forceSquare) {
          newSquareHorizontal = thisTouch.x - selectionDraw.x;
          newSquareVertical = thisTouch.y - selectionDraw.y;
          newSquareSide = Math.max(newSquareHorizontal, newSquareVertical);
          newSquareHorizontal = newSquareSide;
          newSquareVertical = newSquareSide;
        }
        else if(this.forceRatio > 0.0F) {
          newSquareHorizontal = thisTouch.x - selectionDraw.x;
          newSquareVertical = thisTouch.y - selectionDraw.y;
          if(newSquareHorizontal > newSquareVertical) {
            newSquareVertical = newSquareHorizontal * this.forceRatio;
          }
          else {
            newSquareHorizontal = newSquareVertical / this.forceRatio;
          }
        }
        else {
          newSquareHorizontal = thisTouch.x - selectionDraw.x;
          newSquareVertical = thisTouch.y - selectionDraw.y;
        }
        selectionWidth = newSquareHorizontal;
        selectionHeight = newSquareVertical;
        this.selectionDraw.width = newSquareHorizontal;
        this.selectionDraw.height = newSquareVertical;
      }
      // The top-left handle keeps the right and bottom edges. In constrained modes x is recomputed
      // from the old right edge so it stays put even when the derived width differs from the
      // finger's position.
      if (b == cornerTL) {
        float offsetFromCurrentEdge = selectionDraw.x - thisTouch.x;
        if(forceSquare) {
          newSquareHorizontal = selectionDraw.x + selectionWidth - thisTouch.x;
          newSquareVertical = thisTouch.y - selectionDraw.y;
          newSquareSide = Math.max(newSquareHorizontal, newSquareVertical);
          newSquareHorizontal = newSquareSide;
          newSquareVertical = newSquareSide;
        }
        else if(this.forceRatio > 0.0F) {
          newSquareHorizontal = (selectionDraw.x + selectionWidth) - thisTouch.x;
          newSquareVertical = thisTouch.y - selectionDraw.y;
          if(newSquareHorizontal > newSquareVertical) {
            newSquareVertical = newSquareHorizontal * this.forceRatio;
          }
          else {
            newSquareHorizontal = newSquareVertical / this.forceRatio;
          }
        }
        else {
          newSquareHorizontal = (selectionDraw.x + selectionWidth) - thisTouch.x;
          newSquareVertical = thisTouch.y - selectionDraw.y;
        }
        if(forceSquare) {
          selectionDraw.x = selectionDraw.x + selectionDraw.width - newSquareHorizontal;
        }
        else if(this.forceRatio > 0.0F) {
          selectionDraw.x = selectionDraw.x + selectionDraw.width - newSquareHorizontal;
        }
        else {
          selectionDraw.x = thisTouch.x;
        }
        selectionWidth = newSquareHorizontal;
        selectionHeight = newSquareVertical;
        this.selectionDraw.width = newSquareHorizontal;
        this.selectionDraw.height = newSquareVertical;
      }
      // The bottom-right handle keeps the left and top edges, so y is recomputed from the old top
      // edge.
      if (b == cornerBR) {
        if(forceSquare) {
          newSquareHorizontal = thisTouch.x - selectionDraw.x;
          newSquareVertical = selectionDraw.y + selectionHeight - thisTouch.y;
          newSquareSide = Math.max(newSquareHorizontal, newSquareVertical);
          newSquareHorizontal = newSquareSide;
          newSquareVertical = newSquareSide;
        }
        else if(this.forceRatio > 0.0F) {
          newSquareHorizontal = thisTouch.x - selectionDraw.x;
          newSquareVertical = (selectionDraw.y + selectionHeight) - thisTouch.y;
          if(newSquareHorizontal > newSquareVertical) {
            newSquareVertical = newSquareHorizontal * this.forceRatio;
          }
          else {
            newSquareHorizontal = newSquareVertical / this.forceRatio;
          }
        }
        else {
          newSquareHorizontal = thisTouch.x - selectionDraw.x;
          newSquareVertical = (selectionDraw.y + selectionHeight) - thisTouch.y;
        }
        if(forceSquare) {
          selectionDraw.y = selectionDraw.y + selectionDraw.height - newSquareVertical;
        }
        else if(this.forceRatio > 0.0F) {
          selectionDraw.y = selectionDraw.y + selectionDraw.height - newSquareVertical;
        }
        else {
          selectionDraw.y = thisTouch.y;
        }
        selectionWidth = newSquareHorizontal;
        selectionHeight = newSquareVertical;
        this.selectionDraw.width = newSquareHorizontal;
        this.selectionDraw.height = newSquareVertical;
      }
      // The bottom-left handle keeps the top-right corner, so both x and y are recomputed from the
      // old right and top edges.
      if (b == cornerBL) {
        if(forceSquare) {
          newSquareHorizontal = (selectionDraw.x + selectionWidth) - thisTouch.x;
          newSquareVertical = (selectionDraw.y + selectionHeight) - thisTouch.y;
          newSquareSide = Math.max(newSquareHorizontal, newSquareVertical);
          newSquareHorizontal = newSquareSide;
          newSquareVertical = newSquareSide;
        }
        else if(this.forceRatio > 0.0F) {
          newSquareHorizontal = (selectionDraw.x + selectionWidth) - thisTouch.x;
          newSquareVertical = (selectionDraw.y + selectionHeight) - thisTouch.y;
          if(newSquareHorizontal > newSquareVertical) {
            newSquareVertical = newSquareHorizontal * this.forceRatio;
          }
          else {
            newSquareHorizontal = newSquareVertical / this.forceRatio;
          }
        }
        else {
          newSquareHorizontal = (selectionDraw.x + selectionWidth) - thisTouch.x;
          newSquareVertical = (selectionDraw.y + selectionHeight) - thisTouch.y;
        }
        if(forceSquare) {
          selectionDraw.x = selectionDraw.x + selectionDraw.width - newSquareHorizontal;
          selectionDraw.y = selectionDraw.y + selectionDraw.height - newSquareVertical;
        }
        else if(this.forceRatio > 0.0F) {
          selectionDraw.x = selectionDraw.x + selectionDraw.width - newSquareHorizontal;
          selectionDraw.y = selectionDraw.y + selectionDraw.height - newSquareVertical;
        }
        else {
          selectionDraw.x = thisTouch.x;
          selectionDraw.y = thisTouch.y;
        }
        selectionWidth = newSquareHorizontal;
        selectionHeight = newSquareVertical;
        this.selectionDraw.width = newSquareHorizontal;
        this.selectionDraw.height = newSquareVertical;
      }
      // Handles move only when the resize was accepted.
      updateSelectionDots();
    }
  }

  /**
   * Centres each handle on its corner, offsetting by half of cornerBL's width for all four since
   * they are built with the same size.
   */
  public void updateSelectionDots() {
    cornerBL.set(selectionDraw.x - cornerBL.bounds.width * 0.5f,
            selectionDraw.y - cornerBL.bounds.width * 0.5f);
    cornerTL.set(selectionDraw.x - cornerBL.bounds.width * 0.5f,
            selectionDraw.y + selectionDraw.height - cornerBL.bounds.width * 0.5f);
    cornerTR.set(selectionDraw.x + selectionDraw.width - cornerBL.bounds.width * 0.5f,
            selectionDraw.y + selectionDraw.height - cornerBL.bounds.width * 0.5f);
    cornerBR.set(selectionDraw.x + selectionDraw.width - cornerBL.bounds.width * 0.5f,
            selectionDraw.y - cornerBL.bounds.width * 0.5f);
  }

  public int getCurrentPicOrientation() {
    return currentPicOrientation;
  }

  /**
   * Stores the value without normalizing it; angles other than 0, 90, 180 and 270 give
   * extractPixmapFromSelection a zero-sized region.
   */
  public void setCurrentPicOrientation(int currentPicOrientation) {
    this.currentPicOrientation = currentPicOrientation;
  }

  public boolean isThreadFeaturePicUploadScheduled() {
    return threadFeaturePicUploadScheduled;
  }

  public void setThreadFeaturePicUploadScheduled(boolean threadFeaturePicUploadScheduled) {
    this.threadFeaturePicUploadScheduled = threadFeaturePicUploadScheduled;
  }

  public boolean isPostFeaturePicUploadScheduled() {
    return postFeaturePicUploadScheduled;
  }

  public void setPostFeaturePicUploadScheduled(boolean postFeaturePicUploadScheduled) {
    this.postFeaturePicUploadScheduled = postFeaturePicUploadScheduled;
  }

  public boolean isResponseFeaturePicUploadScheduled() {
    return responseFeaturePicUploadScheduled;
  }

  public void setResponseFeaturePicUploadScheduled(boolean responseFeaturePicUploadScheduled) {
    this.responseFeaturePicUploadScheduled = responseFeaturePicUploadScheduled;
  }

  public Texture getDestPicTexture() {
    return destPicTexture;
  }

  public void setDestPicTexture(Texture destPicTexture) {
    this.destPicTexture = destPicTexture;
  }

  public void setEditAreaHeight(float editAreaHeight) {
    this.editAreaHeight = editAreaHeight;
  }

  /**
   * Reset to false by imageSelectedFromGallery, so set it after that call; onSelectionFinished and
   * uploadProfilePic both read it.
   */
  public void setTransparencyUpload(boolean canUseTransparentUpload) {
    this.useTransparentUpload = canUseTransparentUpload;
  }
}
