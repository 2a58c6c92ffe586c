package com.elrotro.mgarden.event;

/** Posted on the event bus once a payment has succeeded. */
public class PaySuccessEvent {
}
