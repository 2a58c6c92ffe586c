package com.elrotro.mgarden.model.observer;

import java.util.Observable;

/** Tells its observers that a payment has succeeded. */
public class PayResultObservable extends Observable {
    private static final PayResultObservable INSTANCE = new PayResultObservable();

    public static PayResultObservable getInstance() {
        return INSTANCE;
    }

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
