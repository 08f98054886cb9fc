package com.normezo.passport.user;

/**
 * The account server's phone service; the app calls none of it.
 */
public interface IPhoneService {
}
