package com.developer.digital_parking;

import androidx.core.content.FileProvider;

/** Shares the vehicle photo capture files with the camera app (authority "<package>.vehiclephotos"). */
public class MyFileProvider extends FileProvider {
}
