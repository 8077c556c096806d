/*
 * Three plain enum constants: NOT_LOGIN (0), TOKEN_EXPIRE (1), TOKEN_VALID (2).
 */
package com.branedex.ding.constants;

public enum TokenStatus {
    NOT_LOGIN,
    TOKEN_EXPIRE,
    TOKEN_VALID
}
