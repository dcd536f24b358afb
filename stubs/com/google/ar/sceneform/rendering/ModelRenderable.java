/*
 * Stand-in for com.google.ar.sceneform.rendering.ModelRenderable (Sceneform, not served by any repository):
 * a model read from its source (a raw resource or an input stream). There is no renderer, so the source is
 * only read. As in Sceneform, build() returns at once and the future completes on the main thread, with the
 * model or with the error that reading its source gave.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable
{
	private ModelRenderable()
	{
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private Callable<InputStream> source;

		public Builder setSource(Context context, int resourceId)
		{
			source = () -> context.getResources().openRawResource(resourceId);
			return this;
		}

		public Builder setSource(Context context, Callable<InputStream> inputStreamCreator)
		{
			source = inputStreamCreator;
			return this;
		}

		public CompletableFuture<ModelRenderable> build()
		{
			CompletableFuture<ModelRenderable> future = new CompletableFuture<ModelRenderable>();
			Handler main = new Handler(Looper.getMainLooper());
			// The source is read on the calling thread before build returns, where Sceneform loads
			// it in the background.
			try (InputStream in = source.call()) {
				// Any bytes pass here. Sceneform fails the future when the data is not a valid
				// model.
				in.readAllBytes();
				ModelRenderable model = new ModelRenderable();
				main.post(() -> future.complete(model));
			} catch (Exception e) {
				main.post(() -> future.completeExceptionally(e));
			}
			return future;
		}
	}
}
