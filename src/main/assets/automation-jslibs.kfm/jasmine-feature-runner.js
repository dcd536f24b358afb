/*
 * The recorder's play path: evaluateJasmineModules runs the specs of the loaded scripts at once,
 * instead of when the script thread goes back to its message loop (boot.js).
 */
function evaluateJasmineModules() {
  jasmine.executeSpecs();
}
