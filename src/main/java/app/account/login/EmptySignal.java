/*
 * Declares a type with no members, so an instance carries only its class.
 */
package app.account.login;

public class EmptySignal {
}
