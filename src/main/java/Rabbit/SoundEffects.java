/*
 * Plays short tone sequences through the Nokia Sound API, using four static Sound objects built in
 * FORMAT_TONE from the byte arrays. playSound stops whichever of them is playing before starting
 * the requested one, so only one plays at a time. It does nothing while volume is 0. The
 * playSoundN helpers set gain to volume × 20 before playing, so the default 3 gives 60. playIntro
 * plays the intro at its own gain without the volume check or stopping others.
 */
package Rabbit;

import com.nokia.mid.sound.Sound;

class SoundEffects {

  static int volume = 3;
  static int level = 10;

  static byte [] clipA =   {2,74,58,64,4,0,15,28,-59,24,-95,-54,36,-116,0,0};
  static byte [] clipB =   {2,74,58,101,57,-107,-36,-127,81,-55,-123,-115,-84,4,
    0,47,28,-59,20,-95,90,23,-95,-54,44,-107,9,-48,-91,11,80,-67,12,80,-43,13,-48,
    -27,16,78,-123,40,86,-123,-88,93,-128,0,0};
  static byte [] clipC =   {2,74,58,97,-43,-71,-47,-91,-47,-79,-107,-112,4,0,
    29,24,-59,-102,-95,-86,25,-95,-118,23,-95,106,21,-95,74,19,-95,42,17,-88,0,0};
  static byte [] clipD =   {2,74,58,97,-43,-71,-47,-91,-47,-79,-107,-112,4,0,
    55,26,-59,22,-119,88,-106,-119,88,-109,105,54,-104,-119,104,-104,-119,104,
    -107,105,86,-106,-119,88,-106,-119,88,-109,105,54,-104,-119,104,-104,-119,104,
    -104,105,-118,0,0,0};

  static Sound introSound = new Sound(clipA,Sound.FORMAT_TONE);
  /**
   * The names do not follow the clip letters: sound2 plays clipD, sound3 clipB and sound4 clipC.
   */
  static Sound sound2 = new Sound(clipD,Sound.FORMAT_TONE);
  static Sound sound3 = new Sound(clipB,Sound.FORMAT_TONE);
  static Sound sound4 = new Sound(clipC,Sound.FORMAT_TONE);

  public static void playSound(Sound s,int times){
    if (volume>0){
      try{
       if (introSound.getState()==Sound.SOUND_PLAYING){
         introSound.stop();
       }
       if (sound2.getState()==Sound.SOUND_PLAYING){
         sound2.stop();
       }
       if (sound4.getState()==Sound.SOUND_PLAYING){
        sound4.stop();
      }
      if (sound3.getState()==Sound.SOUND_PLAYING){
        sound3.stop();
      }
      // Any exception from the API is swallowed here, so a failed play is silent.
      s.play(times);
      }catch(Exception e){}
    }
  }

  public static void playSound4(){
    sound4.setGain(volume*20);
    try{
      playSound(sound4,1);
    }catch(Exception e){
    }
  }



  public static void playSound3(){
    sound3.setGain(volume*20);
    try{
      playSound(sound3,1);
    }catch(Exception e){
    }
  }



  public static void playSound2(){
    sound2.setGain(volume*20);
    try{
      playSound(sound2,1);
    }catch(Exception e){
    }
  }

  /**
   * Stops sound2, sound3 and sound4; introSound is left playing.
   */
  public static void stopAll(){
        if (sound2.getState()==Sound.SOUND_PLAYING){
         sound2.stop();
       }
       if (sound4.getState()==Sound.SOUND_PLAYING){
        sound4.stop();
      }
      if (sound3.getState()==Sound.SOUND_PLAYING){
        sound3.stop();
      }
  }

  public static void setVolume(int i){
    try{
      volume = i;
    }catch(Exception e){}
  }



  public static void playIntro(int i){
    // Gain is i × 20, independent of volume, so playIntro(3) gives 60.
    introSound.setGain(i*20);
    try{
      introSound.play(1);
    }catch(Exception e){}
  }

  public static int getVolume(){
    return volume;
  }
}
