/*
 * Keeps one shared instance holding whether wallet screens may delete a card. The flag starts
 * false and is changed through setCanDeleteCard.
 */
package com.normezo.wallet.ui.utils;

/**
 * Settings of the wallet screens.
 */
public final class WalletUI {
    private static final WalletUI INSTANCE = new WalletUI();

    private boolean canDeleteCard;

    private WalletUI() {
    }

    public static WalletUI getInstance() {
        return INSTANCE;
    }

    public void setCanDeleteCard(boolean canDeleteCard) {
        this.canDeleteCard = canDeleteCard;
    }
}
