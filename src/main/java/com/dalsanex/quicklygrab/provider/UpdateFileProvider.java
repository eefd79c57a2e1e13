/*
 * An empty subclass that registers FileProvider under its own class name.
 */
package com.dalsanex.quicklygrab.provider;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
