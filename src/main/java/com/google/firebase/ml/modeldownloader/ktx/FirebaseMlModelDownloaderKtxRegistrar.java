/*
 * Declares a Firebase component registrar whose getComponents returns a single-element list
 * holding the library-version component for this library's name and version string.
 */
package com.google.firebase.ml.modeldownloader.ktx;

import kotlin.collections.CollectionsKt;

import com.google.firebase.components.Component;

import com.google.firebase.platforminfo.LibraryVersionComponent;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public final class FirebaseMlModelDownloaderKtxRegistrar implements ComponentRegistrar {
   @Override
   public List<Component<?>> getComponents() {
      return CollectionsKt.listOf(LibraryVersionComponent.create("firebase-ml-modeldownloader-ktx", "24.1.2"));
   }
}
