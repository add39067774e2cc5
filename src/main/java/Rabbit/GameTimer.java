package Rabbit;

public class GameTimer extends Thread {

  int lives = 0;
  int lastKey = -1;
  int pelletsEaten = 0;
  int ghostsEaten = 0;
  int fruitEaten = 0;
  int bonusTimer = 0;
  int pauseFlag = 0;

  /**
   * Returns every counter to its field initialiser value; lastKey -1 means no key yet.
   */
  public void resetState(){
    lives = 0;
    lastKey = -1;
    pelletsEaten = 0;
    ghostsEaten = 0;
    fruitEaten = 0;
    bonusTimer = 0;
    pauseFlag = 0;
  }
}
