/*
 * Declares an empty class with no fields or methods.
 */
package cpu.stub

class CpuStub
