// A start script that fails: the function it calls exists nowhere.
startTheApp();
