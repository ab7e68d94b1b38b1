/*
 * Reads a player's credits per wallet name from a Gson-mapped map, giving 0 when the map or the
 * named wallet is absent.
 */
package com.synoro.qwizard.android.core.entity.wallet;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The credits of a player, per wallet name.
 */
public class PlayerWallet {

    @SerializedName("wallets")
    private Map<String, Integer> wallets;

    public int getWalletCredits(String wallet) {
        Integer credits = wallets == null ? null : wallets.get(wallet);
        return credits == null ? 0 : credits;
    }
}
