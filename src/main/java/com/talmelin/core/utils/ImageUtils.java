/*
 * Resolves drawables from a resource name, resource id or file path, loads images into an
 * ImageView through Glide with optional thumbnail, blur and tint, and offers small helpers for
 * dp-to-pixel conversion, PNG saving and aspect-preserving bitmap scaling. The two getDrawable
 * overloads feed asyncLoadImageIntoImageView, which picks a source, builds one Glide request and
 * tints the view. The class keeps no state, so its methods can be called in any order.
 */
package com.talmelin.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import java.io.File;
import java.io.FileOutputStream;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageUtils
{

	/**
	 * A name that matches no drawable resource (getIdentifier returns 0) is retried as a file
	 * path. On API 21+ the theme-aware getDrawable is used so themed attributes resolve.
	 */
	public static Drawable getDrawable(Context context, String drawableName)
	{
		int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		if (id == 0)
		{
			return Drawable.createFromPath(drawableName);
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				return context.getResources().getDrawable(id, context.getTheme());
			}
			else
			{
				return context.getResources().getDrawable(id);
			}
		}
	}

	public static Drawable getDrawable(Context context, int drawableId)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			return context.getResources().getDrawable(drawableId, context.getTheme());
		}
		else
		{
			return context.getResources().getDrawable(drawableId);
		}
	}

	public static Drawable createDrawable(Context context, int drawableId, int color)
	{
		Drawable drawable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			drawable = context.getResources().getDrawable(drawableId, context.getTheme());
		}
		else
		{
			drawable = context.getResources().getDrawable(drawableId);
		}
		// mutate() gives this drawable its own state, so the tint does not spread to other
		// drawables loaded from the same resource.
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	public static boolean asyncLoadImageIntoImageView(Context context, String drawableNameOrURL, ImageView imageView, int resIdDefault, Integer color, boolean applyBlur, boolean thumbnail)
	{
		// && binds tighter than ||, so this returns false when the view is null, or when the name
		// is blank and there is no default id. A null name with a non-zero default gets through
		// and is handled by the next check.
		if (StringUtils.isBlank(drawableNameOrURL) && resIdDefault == 0 || imageView == null)
		{
			return false;
		}
		Log.i("ImageUtils", "asyncLoadImageIntoImageView " + drawableNameOrURL);
		RequestBuilder<Drawable> requestBuilder = null;
		// Only BitmapDrawable sources are handed to Glide. For any other kind, requestBuilder
		// stays null: nothing is loaded, but the tint is still applied and true is still returned.
		if (drawableNameOrURL == null || drawableNameOrURL.isEmpty())
		{
			Drawable drawable = ImageUtils.getDrawable(context, resIdDefault);
			if (drawable instanceof BitmapDrawable)
			{
				requestBuilder = Glide.with(context.getApplicationContext()).load(drawable);
			}
		}
		else if (drawableNameOrURL.startsWith("http"))
		{
			requestBuilder = Glide.with(context.getApplicationContext()).load(drawableNameOrURL);
		}
		else
		{
			try
			{
				Drawable drawable = ImageUtils.getDrawable(context, drawableNameOrURL);
				if (drawable != null && drawable instanceof BitmapDrawable)
				{
					requestBuilder = Glide.with(context.getApplicationContext()).load(drawable);
				}
			}
			catch (Exception ignored)
			{
				return false;
			}
		}
		if (requestBuilder != null)
		{
			if (thumbnail)
			{
				// Glide first shows the same image at a quarter of the target size while the full
				// one loads.
				requestBuilder = requestBuilder.thumbnail(0.25f);
			}
			if (applyBlur)
			{
				// transform() replaces the crop or fit, so the crop is put into the same
				// MultiTransformation and runs before the blur of radius 12.
				requestBuilder = requestBuilder.transform(new MultiTransformation<Bitmap>(thumbnail ? new CenterCrop() : new FitCenter(), new BlurTransformation(12)));
			}
			else
			{
				requestBuilder = thumbnail ? requestBuilder.centerCrop() : requestBuilder.fitCenter();
			}
			requestBuilder.into(imageView);
		}

		if (color != null)
		{
			// The filter is set on the view, not the drawable, so it tints whatever image the view
			// shows later.
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		return true;
	}

	public static boolean asyncLoadImageIntoImageView(Context context, String drawableNameOrURL, ImageView imageView, int resIdDefault)
	{
		return asyncLoadImageIntoImageView(context, drawableNameOrURL, imageView, resIdDefault, null, false, false);
	}

	public static boolean asyncLoadImageIntoImageViewByResName(Context context, String drawableName, ImageView imageView)
	{
		if (StringUtils.isBlank(drawableName))
		{
			return false;
		}

		int resId = context.getResources().getIdentifier(
			drawableName,
			"drawable",
			context.getPackageName()
		);

		if (resId == 0)
		{
			return false;
		}

		// Unlike the general loader, this loads by resource id with the given context and has no
		// file-path fallback.
		Glide.with(context).load(resId).fitCenter().into(imageView);
		return true;
	}

	public static int pxFromDp(Context context, int dp)
	{
		// Multiplies dp by the screen density and truncates. For example, 3 dp at density 2.625
		// gives 7.875, which becomes 7.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void saveBitmap(File file, Bitmap bitmap)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 70 has no effect. Failures are only
			// printed, so the caller cannot tell that the file was not written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static Bitmap scaleBitmapAndKeepRatio(Bitmap TargetBmp, int reqWidthInPixels, int reqHeightInPixels)
	{
		Matrix m = new Matrix();
		// CENTER scales both axes by min(reqW/w, reqH/h). For example, 400x200 into 100x100 uses a
		// scale of 0.25 and gives a 100x50 bitmap, because createBitmap drops the centering
		// offset.
		m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(), TargetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(TargetBmp, 0, 0, TargetBmp.getWidth(), TargetBmp.getHeight(), m, true);
	}


}
