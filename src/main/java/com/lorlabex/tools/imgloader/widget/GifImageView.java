/*
 * Draws an android.graphics.Movie frame by frame inside an ImageView, and shows a plain bitmap
 * instead when no movie is given. setGifResource stores the movie and works out a scale and offset
 * for the view's scale type. play sets the repeat count and restarts the clock. onDraw then picks
 * the frame from elapsed time and posts another redraw while playing. Visibility callbacks gate
 * that redraw loop, and detaching from the window drops the movie.
 */
package com.lorlabex.tools.imgloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	/**
	 * A repeat count of -1 means the movie loops without end.
	 */
	private static final int CYCLE_PLAY = -1;

	private static final int DEFAULT_DURATION = 1000;

	private Movie mMovie;

	private long mMovieStart;

	private int movieDuration;

	private int counts=CYCLE_PLAY;

	private String mSrcPath;

	private volatile boolean mPaused;

	private volatile boolean hasStart;

	private boolean mVisible = true;

	private float mOffsetX;

	private float mOffsetY;

	private float mScaleX = 1.0f;

	private float mScaleY = 1.0f;
	
	private long offsetTime;

	/**
	 * Fraction of the current cycle already played, from 0 up to below 1, refreshed on each frame
	 * lookup.
	 */
	float percent;

	/**
	 * Needs mMovie set. Offsets are divided by the scale because drawMovieFrame scales the canvas
	 * before drawing, so they are in movie pixels.
	 */
	private void calGifScale(int viewWidth, int viewHeight) {
		Movie movie = mMovie;
		if (getScaleType() == ImageView.ScaleType.FIT_START) {
			mScaleX = 1.0f;
			mScaleY = 1.0f;
			mOffsetX = 0.0f;
			mOffsetY = 0.0f;
		} else if (getScaleType() == ImageView.ScaleType.FIT_XY) {
			mScaleX = (1.0f * viewWidth) / movie.width();
			mScaleY = (1.0f * viewHeight) / movie.height();
			mOffsetX = 0f;
			mOffsetY = 0f;
		} else if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
			// A 100x50 movie in a 200x200 view gets scale min(2, 4) = 2, offsetX (200-200)/2/2 = 0
			// and offsetY (200-100)/2/2 = 25, which is 50 screen pixels.
			mScaleX = Math.min((1.0f * viewWidth) / movie.width(), (1.0f * viewHeight) / movie.height());
			mScaleY = mScaleX;
			mOffsetX = (viewWidth - movie.width() * mScaleX) / 2 / mScaleX;
			mOffsetY = (viewHeight - movie.height() * mScaleY) / 2 / mScaleY;
		} else if (getScaleType() == ImageView.ScaleType.CENTER_CROP) {
			mScaleX = Math.max((1.0f * viewWidth) / movie.width(), (1.0f * viewHeight) / movie.height());
			mScaleY = mScaleX;
			mOffsetX = (viewWidth - movie.width() * mScaleX) / 2 / mScaleX;
			mOffsetY = (viewHeight - movie.height() * mScaleY) / 2 / mScaleY;
		} else {
			// Other types, such as CENTER, throw here, so setGifResource with a movie fails for
			// them.
			throw new IllegalArgumentException("Unsupported types: " + getScaleType());
		}
	}

	private void drawMovieFrame(Canvas canvas, Movie movie) {
		canvas.save();
		canvas.scale(mScaleX, mScaleY);
		movie.draw(canvas, mOffsetX, mOffsetY);
		canvas.restore();
	}

	private int getCurrentFrameTime() {
		// Guards the division and modulo below against a zero duration.
		if (movieDuration == 0) {
			return 0;
		}
		long now = SystemClock.elapsedRealtime() - offsetTime;
		int passedCycles = (int) ((now - mMovieStart) / movieDuration);
		// With duration 1000 and counts 2, at 2500 ms passedCycles is 2, so playback ends and
		// frame 0 is shown. With counts -1 the same time gives frame 500 and percent 0.5.
		if (counts != CYCLE_PLAY && passedCycles >= counts) {
			hasStart = false;
			return 0;
		}
		float time = (now -mMovieStart) % movieDuration;
		percent = time/movieDuration;
		return (int) time;
	}
	
	public GifImageView(Context context) {
		super(context);
	}

	/**
	 * Posts nothing while hidden, so the animation stalls until a visibility callback calls this
	 * again.
	 */
	private void invalidateView() {
		if (mVisible) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mMovie = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Movie movie = mMovie;
		if (movie != null) {
			// Once paused or finished, the current frame is drawn without posting another redraw,
			// which ends the loop.
			if (!mPaused && hasStart) {
				movie.setTime(getCurrentFrameTime());
				drawMovieFrame(canvas, movie);
				invalidateView();
			} else {
				drawMovieFrame(canvas, movie);
			}
		}
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		mVisible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	/**
	 * Restarts the clock and marks playback as started, so a new movie plays at once without
	 * play().
	 */
	private void reset(){
		mMovieStart=SystemClock.elapsedRealtime();
		mPaused=false;
		hasStart=true;
		offsetTime=0;
		if (mMovie == null) {
			movieDuration=0;
			mScaleX = 1.0f;
			mScaleY = 1.0f;
			mOffsetX = 0.0f;
			mOffsetY = 0.0f;
		}
	}
	/**
	 *
	 * @param counts 播放次数，-1 为循环播放
	 */
	public void play(int counts){
		this.counts=counts;
		reset();
		invalidate();
	}

	/**
	 * @param movie  要播放的GIF
	 * @param viewWidth  这个view的宽
	 * @param viewHeight 这个view的高
	 */
	public void setGifResource(Movie movie,String path,Bitmap image, int viewWidth, int viewHeight) {
		// Rebinding the same path keeps the running clock, so the GIF does not restart.
		if (mSrcPath == null || !mSrcPath.equals(path)) {
			reset();
		}
		if (movie == null) {
			mSrcPath = null;
			mMovie = null;
			movieDuration = 0;
			mScaleX = 1.0f;
			mScaleY = 1.0f;
			setImageBitmap(image);
		} else {
			this.mSrcPath = path;
			mMovie = movie;
			// A zero duration becomes 1000 ms so the frame clock still cycles.
			movieDuration = mMovie.duration() == 0 ? DEFAULT_DURATION : mMovie.duration();
			calGifScale(viewWidth, viewHeight);
			// Clears the ImageView bitmap so it does not draw beneath the movie frames.
			setImageBitmap(null);
		}
		this.postInvalidate();
	}

	public Movie getMovieIfFromSrcPath(String imageUrl) {
		// Gives back the current movie only when its path matches imageUrl; a differing path
		// or any null gives null.
		if (mMovie == null || mSrcPath == null || imageUrl == null) {
			return null;
		}
		if (mSrcPath.equals(imageUrl)) {
			return mMovie;
		}
		return null;
	}
}
