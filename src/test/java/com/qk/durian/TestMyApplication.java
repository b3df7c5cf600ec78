/*
 * Replaces MyApplication's Fresco setup for Robolectric: SoLoader is put in test mode before
 * initialize, and the pipeline uses Java buffer memory chunks with native code disabled, so images
 * decode on the plain JVM.
 */
package com.qk.durian;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/** Robolectric's host: Fresco without native code (SoLoader test mode, Java memory chunks). */
public class TestMyApplication extends MyApplication {
    @Override
    protected void initFresco() {
        SoLoader.setInTestMode();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
    }
}
