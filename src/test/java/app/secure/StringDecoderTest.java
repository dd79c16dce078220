package app.secure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Hidden strings stay hidden: every decode, of empty or encoded text, gives "". */
public class StringDecoderTest {

    @Test
    public void decodesToEmptyText() {
        assertEquals("", StringDecoder.decodeWithIndex("", '*', '\u0003'));
        assertEquals("", StringDecoder.decodeWithIndex("Zq3Lm0Px", (char) 216, (char) 2));
        assertEquals("", StringDecoder.decodeByTable("Zq3Lm0Px", '!', 'O', '\u0003'));
    }
}
