/*
 * A value type that pairs a media type name with its default and accepted file extensions.
 * Equality and hash code use the name only, so two instances with different extensions still
 * compare equal.
 */
package com.talmelin.core.epub.opf;

import java.util.Arrays;
import java.util.Collection;

public class MediaType {
    private String defaultExtension;
    private String name;
    private Collection<String> extensions;

    /**
     * The single-extension form uses the default extension as the only accepted extension.
     */
    public MediaType(String name, String defaultExtension) {
        this(name, defaultExtension, new String[] { defaultExtension });
    }

    public MediaType(String name, String defaultExtension, String[] extensions) {
        // Arrays.asList gives a fixed-size view, so this collection cannot grow or shrink.
        this(name, defaultExtension, Arrays.asList(extensions));
    }

    public MediaType(String name, String defaultExtension, Collection<String> extensions) {
        this.name = name;
        this.defaultExtension = defaultExtension;
        this.extensions = extensions;
    }

    public boolean equals(Object obj) {
        return obj instanceof MediaType && this.name.equals(((MediaType)obj).getName());
    }

    public String getDefaultExtension() {
        return this.defaultExtension;
    }

    public Collection<String> getExtensions() {
        return this.extensions;
    }

    public String getName() {
        return this.name;
    }

    public int hashCode() {
        return this.name == null ? 0 : this.name.hashCode();
    }

    public String toString() {
        return this.name;
    }
}
