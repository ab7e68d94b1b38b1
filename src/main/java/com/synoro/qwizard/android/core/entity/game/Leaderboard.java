/*
 * Plain holder pairing a game id with a boards string; toString renders them as gameId: followed
 * by the id, then boards: followed by the string.
 */
package com.synoro.qwizard.android.core.entity.game;

public class Leaderboard {

    private String gameId;
    private String boards;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return this.gameId;
    }

    public void setBoards(String boards) {
        this.boards = boards;
    }

    public String getBoards() {
        return boards;
    }

    @Override
    public String toString () {
        String fields = "gameId: " + gameId;
        fields += " boards:" + boards;

        return fields;
    }


}
