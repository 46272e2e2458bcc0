/*
 * Hands out the shared GameRepository's game list as LiveData and passes new games to it, keeping
 * no state of its own.
 */
package com.master.booster.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import app.util.GameItem;
import app.util.GameRepository;

import java.util.List;

public class GameViewModel extends ViewModel {
  public LiveData<List<GameItem>> getGameList() {
    return GameRepository.getInstance().getGames();
  }

  public void addGame(GameItem item) {
    GameRepository.getInstance().addGame(item);
  }
}
