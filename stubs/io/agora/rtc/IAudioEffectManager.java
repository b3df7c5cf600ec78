// Stand-in for the Agora RTC SDK: the sound-effect player of the engine (nothing is played here).
package io.agora.rtc;

public interface IAudioEffectManager {

    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);
}
