package com.normezo.nfc.web

/** The wrapper every INormezoWebApi call returns; its payload type may be nullable. */
class PayResponse<T>
