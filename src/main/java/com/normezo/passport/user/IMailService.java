package com.normezo.passport.user;

/**
 * The account server's mail service; the app calls none of it.
 */
public interface IMailService {
}
