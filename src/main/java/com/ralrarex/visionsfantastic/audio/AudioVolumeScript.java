/*
 * Builds page JavaScript that scales every sound the audio web client plays by one master level.
 * The first run in a page replaces the HTMLMediaElement volume property, so the page's requested
 * volume is stored and the element plays at request × master. That run also wraps
 * AudioContext.destination in a gain node set to master. Every run then sets window.__vfMaster and
 * calls __vfApply to update known elements and gains.
 */
package com.ralrarex.visionsfantastic.audio;

import java.util.Locale;

public final class AudioVolumeScript {

    private AudioVolumeScript() {
    }

    /**
     * Repeated runs reuse the hooks guarded by __vfVolInstalled and only change the master.
     * Example: a page volume of 0.8 with master 0.5 plays at 0.4, while reading volume still
     * returns 0.8.
     */
    public static String install(double volume) {
        return """
                (function () {
                  if (!window.__vfVolInstalled) {
                    window.__vfVolInstalled = true;
                    window.__vfMaster = 1;
                    var clamp = function (v) { return Math.max(0, Math.min(1, v)); };

                    var desc = Object.getOwnPropertyDescriptor(HTMLMediaElement.prototype, 'volume');
                    var elements = new Set();
                    Object.defineProperty(HTMLMediaElement.prototype, 'volume', {
                      configurable: true,
                      get: function () { return this.__vfVol === undefined ? desc.get.call(this) : this.__vfVol; },
                      set: function (v) {
                        this.__vfVol = v;
                        elements.add(this);
                        desc.set.call(this, clamp(v * window.__vfMaster));
                      }
                    });
                    var play = HTMLMediaElement.prototype.play;
                    HTMLMediaElement.prototype.play = function () {
                      if (this.__vfVol === undefined) this.volume = desc.get.call(this);
                      return play.apply(this, arguments);
                    };

                    var gains = [];
                    var AC = window.AudioContext || window.webkitAudioContext;
                    if (AC) {
                      var destDesc = Object.getOwnPropertyDescriptor(BaseAudioContext.prototype, 'destination')
                                  || Object.getOwnPropertyDescriptor(AC.prototype, 'destination');
                      if (destDesc && destDesc.get) {
                        Object.defineProperty(AC.prototype, 'destination', {
                          configurable: true,
                          get: function () {
                            if (!this.__vfGain) {
                              var g = this.createGain();
                              g.gain.value = window.__vfMaster;
                              g.connect(destDesc.get.call(this));
                              this.__vfGain = g;
                              gains.push(g);
                            }
                            return this.__vfGain;
                          }
                        });
                      }
                    }

                    window.__vfApply = function () {
                      elements.forEach(function (e) {
                        desc.set.call(e, clamp((e.__vfVol === undefined ? 1 : e.__vfVol) * window.__vfMaster));
                      });
                      document.querySelectorAll('audio,video').forEach(function (e) {
                        if (e.__vfVol === undefined) e.volume = desc.get.call(e);
                      });
                      gains.forEach(function (g) { g.gain.value = window.__vfMaster; });
                    };
                  }
                  window.__vfMaster = %s;
                  window.__vfApply();
                })();
                """.formatted(format(volume));
    }

    /**
     * Clamps to 0–1 and prints three decimals with Locale.ROOT, so the decimal separator is always
     * a dot: 0.75 gives 0.750 and 1.5 gives 1.000.
     */
    private static String format(double volume) {
        return String.format(Locale.ROOT, "%.3f", Math.max(0.0, Math.min(1.0, volume)));
    }
}
