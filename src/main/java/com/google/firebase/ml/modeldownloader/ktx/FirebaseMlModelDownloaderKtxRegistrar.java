package com.google.firebase.ml.modeldownloader.ktx;

import collections.ListFactory;

import com.google.firebase.components.Component;

import platform.VersionComponents;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

/**
 * Registers only a version component under the ktx library name; this registrar provides no other
 * services.
 */
public final class FirebaseMlModelDownloaderKtxRegistrar implements ComponentRegistrar {
   @Override
   public List<Component<?>> getComponents() {
      return ListFactory.of(VersionComponents.create("firebase-ml-modeldownloader-ktx", "24.1.2"));
   }
}
