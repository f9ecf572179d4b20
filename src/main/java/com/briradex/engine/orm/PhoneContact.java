package com.briradex.engine.orm;

/**
 * A contact from the phone's address book, offered on the SMS invite tab. isSelected is set by
 * SlidePhoneContact and read by Initializer.getSelectedPhoneContacts.
 */
public class PhoneContact {

    public String name;
    /**
     * Kept exactly as the address book gives it. Nothing here normalizes it.
     */
    public String number;
    /**
     * False until the contact is picked on the SMS invite tab.
     */
    public boolean isSelected;

    public PhoneContact() {
    }

    public PhoneContact(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
