package com.lemon.freecall.king;

/** A winning line of taps for deal 1 (see EngineTest.tap for the letters). */
class Solutions {
    static final String DEAL_1 = "h0ahg1g2g3cbfcfc2f0fd0dgbdhb0hhdh7h4chhbch1ccfdce0ede4e1beb4c4aca2a725a2ag0ahg1hea2egefefgf4d43fa0a5beb1bhb7aea70achc4bcb0h60a1bd0d40fdadch6ege5geg4a4g0g4";
}
