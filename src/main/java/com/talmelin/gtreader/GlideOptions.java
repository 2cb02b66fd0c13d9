package com.talmelin.gtreader;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's {@link RequestOptions} type, in which {@link GlideRequests} stores its options.
 */
@SuppressWarnings("unused")
public final class GlideOptions extends RequestOptions implements Cloneable {
}
