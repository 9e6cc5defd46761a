package ru.g4.utils.pref;

/**
 * Исключение при работе с реестром (preferences), оборачивает исходную причину.
 */
public class EPreferencesException extends Exception {

    public EPreferencesException(Throwable cause) {
        super(cause);
    }
}
