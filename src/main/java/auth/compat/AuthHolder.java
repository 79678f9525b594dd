package auth.compat;

import p.f_2;

/**
 * Adds no members; all behaviour comes from f_2.a.
 */
public class AuthHolder extends f_2.a {
}
