package com.normezo.passport;

/**
 * The account SDK's calls answer through its {@link Callback}.
 */
public interface IAccount {

    /**
     * Answer of an account SDK call: one of the two methods is called once.
     */
    interface Callback<T, E> {
        void onSuccess(T result);

        void onError(E error);
    }
}
