/*
 * Boots Jasmine (jasmine.js, loaded before this file) in the automation script context: the Jasmine
 * env and its globals (describe, it, expect, beforeEach ...), with customreporter.js's reporter. The specs that the scripts loaded
 * after this file define are run once those scripts are done, that is, when the script thread goes
 * back to its message loop (a timer of 0 ms); evaluateJasmineModules runs them sooner. They run once.
 */
(function (global) {
  var jasmine = global.jasmine = jasmineRequire.core(jasmineRequire);
  var env = jasmine.getEnv();
  var jasmineInterface = jasmineRequire.interface(jasmine, env);
  for (var property in jasmineInterface) {
    global[property] = jasmineInterface[property];
  }

  if (typeof customReporter !== "undefined") {
    env.addReporter(customReporter);
  }

  var executed = false;
  jasmine.executeSpecs = function () {
    if (!executed) {
      executed = true;
      env.execute();
    }
  };
  setTimeout(jasmine.executeSpecs, 0);
})(this);
