/*
 * Builds, on demand, the container for a card list. The first getControl call generates the list's
 * cell controls, registers the list under its own id, and wraps it in a new button with id card
 * input id + "_card_list_container" and the list's title. Later calls return that cached button
 * and ignore their config.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

public class AdvancedCardListWrapper implements DynamicControl {

    private CardInput cardInput;
    private AdvancedCardList cardList;
    private volatile Control control;
    private final Object controlLocker = new Object();

    public AdvancedCardListWrapper(CardInput cardInput, AdvancedCardList cardList) {
        this.cardInput = cardInput;
        this.cardList = cardList;
    }

    private Control generateControls(Config config) {

        cardList.generateCellControls(config);
        config.addDynamicControl(cardList.getControlId(), cardList);
        SnappiiButton wrapperControl = new SnappiiButton();
        wrapperControl.setControl(cardList);
        wrapperControl.setTitle(cardList.getTitle());
        wrapperControl.setControlId(getControlId());
        return wrapperControl;
    }

    @Override
    public Control getControl(Config config) {
        // Double-checked locking on the volatile field makes concurrent first calls run
        // generateControls only once.
        if (control == null) {
            synchronized (controlLocker) {
                if (control == null) {
                    control = generateControls(config);
                }
            }
        }
        return control;
    }

    public String getControlId() {
        return cardInput.getControlId() + "_card_list_container";
    }
}
