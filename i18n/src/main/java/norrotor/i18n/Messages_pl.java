/*
 * Polish translations for the application's English UI messages, stored as key/translation pairs
 * in one static array laid out as an open-addressing hash table. The static initializer fills the
 * array once, at fixed positions. handleGetObject hashes a key to its first even slot and, on a
 * collision, probes with a second step until it finds the key or an empty slot. getKeys walks the
 * even slots in order and yields every key that is present.
 */
package norrotor.i18n;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages_pl extends ResourceBundle
{
  /** Open-addressing hash table: even slots hold keys, odd slots hold translations. */
  private final static String table[];

  static
  {
    // 242 slots hold 121 key/translation pairs, so every key index is even and its translation
    // sits at the next index.
    String[] t = new String[242];
    t[0] = "";
    t[1] = "Project-Id-Version: PACKAGE VERSION\nReport-Msgid-Bugs-To: \nPOT-Cre"
+"ation-Date: 2009-11-17 11:50+0100\nPO-Revision-Date: YEAR-MO-DA HO:MI+ZONE"
+"\nLast-Translator: FULL NAME <EMAIL@ADDRESS>\nLanguage-Team: LANGUAGE <LL@l"
+"i.org>\nMIME-Version: 1.0\nContent-Type: text/plain; charset=UTF-8\nContent"
+"-Transfer-Encoding: 8bit\n";
    t[8] = "MIDI configuration"; t[9] = "Konfiguracja MIDI";
    t[20] = "About"; t[21] = "O programie";
    t[22] = "Please wait. Loading..."; t[23] = "Proszę czekać. Wczytywanie...";
    t[24] = "Information"; t[25] = "Informacja";
    t[32] = "Please wait. Searching for midi devices."; t[33] = "Proszę czekać. Szukam urządz"
+"eń MIDI.";
    t[36] = "Controls"; t[37] = "Sterowanie";
    t[40] = "Options"; t[41] = "Opcje";
    t[50] = "Track"; t[51] = "Ścieżka";
    t[60] = "\"Follow you\" mode"; t[61] = "Tryb \"podążanie\"";
    t[64] = "Show controls.\nShortcut: h"; t[65] = "Pokaż kontrolki.\nSkrót: h";
    t[66] = "Shortcut: +"; t[67] = "Skrót: +";
    t[70] = "Shortcut: -"; t[71] = "Skrót: -";
    t[72] = "The MIDI driver was successfuly reseted."; t[73] = "Sterownik MIDI został zreset"
+"owany.";
    t[76] = "Connect input to output."; t[77] = "Przekieruj sygnał wejściowy do wyjścia.";
    t[78] = "Shortcut: 1"; t[79] = "Skrót: 1";
    t[86] = "Shortcut: ]"; t[87] = "Skrót: ]";
    t[100] = "MIDI input device: "; t[101] = "Urządzenie MIDI wejściowe: ";
    t[106] = "Ignore program change"; t[107] = "Ignoruj zmiany instrumentów";
    t[108] = "Turn on metronome"; t[109] = "Włącz metronom";
    t[120] = "Play track in background."; t[121] = "Odtwarzaj scieżkę w tle.";
    t[126] = "Input device unaviable.\n"; t[127] = "Urządzenie wejściowe niedostępne.\n";
    t[128] = "Programmers"; t[129] = "Programiści";
    t[142] = "Error.\n"; t[143] = "Błąd.\n";
    t[162] = "Shortcut: ["; t[163] = "Skrót: [";
    t[166] = "Hide controls.\nShortcut: h"; t[167] = "Ukryj kontrolki.\nSkrót: h";
    t[168] = "Licence"; t[169] = "Licencja";
    t[172] = "Fullscreen"; t[173] = "Pełny ekran";
    t[174] = "Show track."; t[175] = "Pokaż ścieżkę.";
    t[176] = "Shortcut: b"; t[177] = "Skrót: b";
    t[180] = "Input"; t[181] = "Wejście";
    t[184] = "Shortcut: f"; t[185] = "Skrót: f";
    t[188] = "Cannot open midi file. Corrupted data."; t[189] = "Nie można otworzyć pliku midi."
+"\nNieprawidłowy format pliku.";
    t[190] = "Shortcut: i"; t[191] = "Skrót: i";
    t[196] = "Speed: "; t[197] = "Prędkość: ";
    t[198] = "Shortcut: m"; t[199] = "Skrót: m";
    t[200] = "Shortcut: arrow"; t[201] = "Skrót: strzałka";
    t[202] = "Shortcut: o"; t[203] = "Skrót: o";
    t[204] = "Output device unaviable.\n"; t[205] = "Urządzenie wyjściowe niedostępne.\n";
    t[206] = "Shortcut: p"; t[207] = "Skrót: p";
    t[208] = "OK"; t[209] = "OK";
    t[210] = "Shortcut: s"; t[211] = "Skrót: s";
    t[212] = "Shortcut: t"; t[213] = "Skrót: t";
    t[218] = "Reset the MIDI driver"; t[219] = "Reset sterownika MIDI";
    t[228] = "Shrink keyboard"; t[229] = "Dopasuj klawiaturę";
    t[234] = "Configure MIDI"; t[235] = "Konfiguruj MIDI";
    t[236] = "MIDI output device: "; t[237] = "Urządzenie MIDI wyjściowe: ";
    table = t;
  }

  public Object handleGetObject(String key) throws MissingResourceException
  {
    // Masking off the sign bit keeps both remainders below non-negative, so the computed indices
    // can never be negative.
    int hash_code = key.hashCode() & 0x7FFFFFFF;
    // For example, a hash of 250 gives 250 % 121 = 8, which doubles to slot 16.
    int index = (hash_code % 121) << 1;
    String obj = table[index];
    String okey;

    // An empty first slot means the key is absent, and null lets ResourceBundle fall back to the
    // parent bundle.
    if (obj == null) return null;
    if (key.equals(obj)) return table[index+1];

    // double hashing: probe step derived from a second modulus
    int incr = ((hash_code % 119) + 1) << 1;

    // The step is between 2 and 240 and always even, so probing stays on key slots. With a hash of
    // 250 the step is (250 % 119 + 1) * 2 = 26, and probing from slot 230 wraps to 14.
    do
    {
      index = index + incr;
      // Index and step are both below 242, so one subtraction is enough to wrap back into range.
      if (index >= 242) index = index - 242;
      okey = table[index];
      if (okey == null) return null;
    }
    while (!key.equals(okey));
    return table[index+1];
  }

  public Enumeration getKeys()
  {
    return new Enumeration()
    {
      // The instance initializer moves to the first occupied key slot, so hasMoreElements is
      // correct before the first call.
      private int idx = 0;
      { while (idx < 242 && table[idx] == null) idx += 2; }

      public boolean hasMoreElements() { return idx < 242; }
      public Object nextElement()
      {
        String key = table[idx];
        // Advancing past empty slots here keeps idx on the next key or at 242 once the keys are
        // used up.
        do idx += 2; while (idx < 242 && table[idx] == null);
        return key;
      }
    };
  }

  /**
   * Returns the protected parent field inherited from ResourceBundle.
   */
  public ResourceBundle getParent() { return parent; }
}
