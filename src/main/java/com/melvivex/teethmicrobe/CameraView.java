package com.melvivex.teethmicrobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The camera preview on the SurfaceView R.id.surface, with the photo R.id.photo beneath it. A tap
 * on the preview takes the photo and hands it to OnShot.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, Camera.PictureCallback, View.OnClickListener {
	private static final String TAG = "CameraView";

	public interface CameraViewCallback {
		public void OnShot(Bitmap photo);
	}

	private CameraViewCallback callback = null;
	public void setCallback(CameraViewCallback callback) {
		this.callback = callback;
	}

	private Camera camera;
	private int cameraId = 0;
	// was a camera open when the activity paused?
	private boolean wasOpen = false;

	private SurfaceView surface;
	private ImageView photo;

	public CameraView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		surface = findViewById(R.id.surface);
		photo = findViewById(R.id.photo);
		surface.getHolder().addCallback(this);
		surface.setOnClickListener(this);
	}

	/*
	 * open the current camera and start its preview
	 */
	public void open(){
		release();
		camera = Camera.open(cameraId);
		startPreview();
	}

	/*
	 * switch to the next camera
	 */
	public void toggleCamera(){
		if (camera != null){
			cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
			open();
		}
	}

	public void onPause(){
		wasOpen = camera != null;
		release();
	}

	// gets back the camera that onPause released
	public void onResume(){
		if (wasOpen){
			camera = Camera.open(cameraId);
		}
	}

	// restarts the preview once the surface is back
	public void resumeCamera(){
		if (camera != null){
			startPreview();
		}
	}

	private void startPreview(){
		try {
			camera.setPreviewDisplay(surface.getHolder());
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	private void release(){
		if (camera != null){
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/*
	 * tap on the preview - take a photo
	 */
	@Override
	public void onClick(View v){
		if (camera != null){
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam){
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		photo.setImageBitmap(bitmap);
		callback.OnShot(bitmap);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder){
		// the preview starts once the surface exists
		if (camera != null){
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
	}
}
