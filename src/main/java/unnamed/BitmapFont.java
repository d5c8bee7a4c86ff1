/*
 * Draws text, fixed-point numbers, symbols, bevelled boxes and scroll bars into one shared
 * Graphics, using glyphs cut from a font image. Characters map through glyphMetrics to x
 * boundaries in that image. Each supported range (punctuation and digits, Cyrillic, Latin) is
 * split into two rows of 16 glyphs. drawGlyph clips the Graphics to one glyph cell and draws the
 * whole image offset so that cell lands at the pen position. String and line helpers copy text
 * into one reusable char buffer and then go through drawChars and measureChars, which take their
 * widths from charWidth. Number drawing and measuring format into shared scratch buffers, so calls
 * must not overlap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*******************
 * Renderer class
 *******************/
public final class BitmapFont {

    /**
     * Four-entry records per symbol: source x, source y, width and height in symbolImage.
     * drawSymbol and getSymbolWidth take the array offset where a record starts.
     */
    private short[] symbolMetrics;
    /**
     * Entries 0, 2, 4, 6 and 8 are image y rows for punctuation/digits, upper Cyrillic, lower
     * Cyrillic, 0x40-0x5F and 0x60-0x7F. Entries 1, 3, 5, 7 and 9 are where each group's x
     * boundaries begin. Entry 10 is the glyph height and entry 11 the y step per scale. A group
     * has 17 boundaries per row, and a glyph's width is the difference of two neighbouring
     * boundaries.
     */
    private short[] glyphMetrics;
    private Image glyphImage;
    private Image symbolImage;
    public Graphics graphics;
    /**
     * Scratch buffers shared by drawNumber and numberWidth and overwritten by every call.
     * numberBuf holds a sign slot plus six integer digits, so larger integer parts lose their high
     * digits; fractionBuf holds seven fraction digits.
     */
    private int[] digits = new int[7];
    private int[] fractionDigits = new int[7];
    private char[] numberBuf = new char[7];
    private char[] fractionBuf = new char[7];
    /**
     * Bounds for drawGlyph: a glyph is drawn only if it starts at or past clipX and clipY and ends
     * before clipWidth and clipHeight, which that test treats as right and bottom edges.
     */
    private int clipX = 0;
    private int clipY = 0;
    private int clipHeight;
    private int clipWidth;
    /**
     * Screen size from the constructor; it decides letterSpacing, the scroll bar width and the
     * clip size used by box and background drawing.
     */
    private int width;
    private int height;
    /**
     * Extra pixels added after every glyph except space.
     */
    private int letterSpacing = 1;
    /**
     * Copy target for drawString, drawSubstring, measureString and measureSubstring;
     * String.getChars throws if a copied span is longer than 160 characters.
     */
    private char[] charBuf = new char[160];

    /**
     * Palette read by index: fillBackground uses entry 12, and drawScrollBar passes the
     * three-entry groups starting at 6 and 9 to drawBevelBox.
     */
    public int[] colors = new int[13];
    /**
     * Multiplies glyphMetrics[11] to move every glyph lookup down the image, so each scale value
     * selects another band of rows.
     */
    public int scale = 0;
    public String caption;

    /**
     * The clip bounds start as the full width and height from the origin. Screens at least 240
     * pixels wide get 2 pixels of letter spacing and narrower ones get 1.
     */
    public BitmapFont(Graphics graphics, int width, int height, Image image, short[] metrics) throws NullPointerException {
        if (graphics.equals(null) || image.equals(null) || metrics == null) {
            new NullPointerException();
        }
        else {
            this.graphics = graphics;
            this.glyphImage = image;
            this.glyphMetrics = metrics;
            this.clipHeight = height;
            this.height = height;
            this.width = width;
            this.clipWidth = width;
            if (this.width >= 240) {
                this.letterSpacing = 2;
            }
            else {
                this.letterSpacing = 1;
            }
        }
    }

    /**
     * Skips start lines by counting newline characters, then draws up to count lines through
     * drawSubstring, each one lineHeight()+1 pixels below the last. A negative count never equals
     * the counter, so every remaining line is drawn. A start past the last line leaves position at
     * the end and nothing is drawn.
     */
    public final void drawLines(int x, int y, String text, int start, int count, int mode) {
        if (text != null) {
            int position = 0;
            int lineWidth = 0;
            int index = 0;
            int lineStep = this.lineHeight() + 1;
            while (position < text.length() && start != index) {
                if (text.charAt(position) == 10) {
                    ++index;
                }
                ++position;
            }

            index = 0;
            while (position < text.length() && index != count) {
                int lineStart;
                // Scans to the next newline or the end of text; the line excludes the newline, and
                // position then steps past it.
                for (lineStart = position; lineStart < text.length() && text.charAt(lineStart) != 10; ++lineStart) {
                }
                lineWidth = lineStart - position;
                this.drawSubstring(text, position, lineWidth, x, y, mode);
                position += lineWidth + 1;
                ++index;
                y += lineStep;
            }
        }

    }

    /**
     * Selects lines the same way as drawLines and returns the widest measured one, or 0 for null
     * text or when no line is selected.
     */
    public final int maxLineWidth(String text, int start, int count) {
        int maxWidth = 0;
        if (text != null) {
            int position = 0;
            int lineWidth = 0;
            int index = 0;
            while (position < text.length() && start != index) {
                if (text.charAt(position) == 10) {
                    ++index;
                }
                ++position;
            }

            index = 0;
            while (position < text.length() && index != count) {
                int lineStart;
                for (lineStart = position; lineStart < text.length() && text.charAt(lineStart) != 10; ++lineStart) {
                }
                lineWidth = lineStart - position;
                int measured;
                if ((measured = this.measureSubstring(text, position, lineWidth)) > maxWidth) {
                    maxWidth = measured;
                }
                position += lineWidth + 1;
                ++index;
            }
        }

        return maxWidth;
    }

    /**
     * Counts the lines drawLines would draw and multiplies by lineHeight()+1; with glyph height
     * 10, three lines give 3 × 12 = 36.
     */
    public final int totalHeight(String text, int start, int count) {
        int totalHeight = 0;
        if (text != null) {
            int position = 0;
            int lineWidth = 0;
            int index = 0;
            int lineStep = this.lineHeight() + 1;
            while (position < text.length() && start != index) {
                if (text.charAt(position) == 10) {
                    ++index;
                }
                ++position;
            }

            index = 0;
            while (position < text.length() && index != count) {
                int lineStart;
                for (lineStart = position; lineStart < text.length() && text.charAt(lineStart) != 10; ++lineStart) {
                }
                lineWidth = lineStart - position;
                totalHeight += lineStep;
                position += lineWidth + 1;
                ++index;
            }
        }

        return totalHeight;
    }

    /**
     * Draws number as a fixed-point value scaled by divisor and returns the drawn width. With
     * divisor 0 it is a plain integer; otherwise the integer part, a comma and the fraction digits
     * are drawn. Mode 2 centres on x, mode 4 right-aligns at x, and other values start at x.
     * Leading zeros and a missing sign become '~', which takes no width.
     */
    public final int drawNumber(int x, int y, int number, int divisor, int mode) {
        char signChar = '~';
        int fraction = 0;
        int integer = 0;
        int index = 0;
        int k = 0;

        // round the value before formatting
        if (divisor > 9 && Math.abs(number) > 0) {
            int remainder;
            if ((remainder = number % (divisor / 10)) * 2 >= divisor / 10) {
                number = number - remainder + divisor / 10;
            } else {
                number -= remainder;
            }
        }

        byte isNegative = 0;
        if (number < 0) {
            isNegative = 1;
        }

        int totalWidth;
        if (divisor == 0) {
            integer = Math.abs(number);

            // Fills digits from the right; only six integer digits fit, so any higher digits are
            // dropped.
            for (k = numberBuf.length - 2; k >= 0; --k) {
                this.digits[k] = integer % 10;
                integer /= 10;
            }

            if (isNegative != 0) {
                numberBuf[0] = '-';
            } else {
                numberBuf[0] = signChar;
            }

            // Writes '~' until the first nonzero digit but always writes the last digit, so 0
            // gives '0' and 123 gives '~~~~123' counting the sign slot.
            boolean hasNonZero = false;
            for (index = 0; index < numberBuf.length - 1; ++index) {
                if (this.digits[index] != 0 || hasNonZero || index == numberBuf.length - 2) {
                    numberBuf[index + 1] = (char) ('0' + this.digits[index]);
                    hasNonZero = true;
                } else {
                    numberBuf[index + 1] = signChar;
                }
            }

            return this.drawChars(x, y, numberBuf, 0, numberBuf.length, mode, 0);
        }

        integer = Math.abs(number);

        // Both parts are taken from the absolute value; the sign appears only as the '-' in slot
        // 0.
        fraction = integer % divisor;
        integer /= divisor;

        for (k = numberBuf.length - 2; k >= 0; --k) {
            this.digits[k] = integer % 10;
            integer /= 10;
        }

        if (isNegative != 0) {
            numberBuf[0] = '-';
        } else {
            numberBuf[0] = signChar;
        }

        boolean hasNonZero = false;
        for (index = 0; index < numberBuf.length - 1; ++index) {
            if (this.digits[index] != 0 || hasNonZero || index == numberBuf.length - 2) {
                numberBuf[index + 1] = (char) ('0' + this.digits[index]);
                hasNonZero = true;
            } else {
                numberBuf[index + 1] = signChar;
            }
        }

        // Fraction digits appear only when the rounded remainder is nonzero; 12395 with divisor
        // 100 rounds to 12400 and is drawn as a plain 124.
        if (fraction > 0) {
            boolean fractionStarted = false;
            int count = 0;

            // count ends as the number of fraction digits kept: the zeros in divisor minus the
            // trailing zeros stripped from fraction. For 12350 over 100, fraction 50 gives count
            // 2, then fraction 5 and count 1.
            while (divisor % 10 == 0) {
                ++count;
                divisor /= 10;
            }

            while (fraction % 10 == 0) {
                fraction /= 10;
                --count;
            }

            for (k = numberBuf.length - 1; k >= 0; --k) {
                this.fractionDigits[k] = fraction % 10;
                fraction /= 10;
            }

            // Positions from startIndex on are always printed, so zeros between the comma and the
            // first nonzero digit survive; earlier zeros become '~'. Fraction 5 with count 1 gives
            // six '~' and a '5', so 12350 over 100 draws as '123,5'.
            int startIndex = numberBuf.length - count;

            for (int i = 0; i < numberBuf.length; ++i) {
                if (this.fractionDigits[i] != 0 || fractionStarted || i >= startIndex) {
                    this.fractionBuf[i] = (char) ('0' + this.fractionDigits[i]);
                    fractionStarted = true;
                } else {
                    this.fractionBuf[i] = signChar;
                }
            }

            // The width covers the integer part, the comma and the fraction, so the mode aligns
            // the number as a whole.
            int base = this.measureChars(numberBuf, 0, numberBuf.length);
            totalWidth = base + this.measureChars(this.fractionBuf, 0, this.fractionBuf.length);
            int commaWidth = this.charWidth(',');
            totalWidth += commaWidth;

            int drawX = x;
            if (mode == 2) {
                drawX = x - totalWidth / 2;
            } else if (mode == 4) {
                drawX = x - totalWidth;
            }

            // The pieces are drawn left-aligned (mode 1) from the already aligned drawX, each one
            // advancing by the width it returns.
            int actualDrawn = this.drawChars(drawX, y, numberBuf, 0, numberBuf.length, 1, 0);
            drawX += actualDrawn;

            actualDrawn = this.drawGlyph(drawX, y, ',');
            drawX += actualDrawn;

            this.drawChars(drawX, y, this.fractionBuf, 0, this.fractionBuf.length, 1, 0);

            return totalWidth;
        }

        return this.drawChars(x, y, numberBuf, 0, numberBuf.length, mode, 0);
    }

    /**
     * Draws one character with its top-left corner at x, y and returns the pen advance. That is
     * the glyph width plus letterSpacing, the bare width for space, and 0 for '~', '&' and any
     * character outside the three ranges. A glyph that does not fit inside the bounds is skipped
     * but still advances the pen.
     */
    private int drawGlyph(int x, int y, char c) {
        if (c == '~' || c == '&') {
            return 0;
        }

        // digits and punctuation
        if (c > 0x1f && c < 0x40) {
            int yOffset = this.glyphMetrics[11] * this.scale;
            int imageY;
            int charIndex = 0;
            int glyphWidth = 0;

            // Codes 0x30-0x3F sit on the group's second row, one glyph height lower. Their
            // boundaries start 17 entries after the first row's, hence 0x1f rather than 0x20: '5'
            // maps to base+22, the sixth boundary of row two.
            if (c > 0x2f) {
                imageY = y - (this.glyphMetrics[0] + this.glyphMetrics[10] + yOffset);
                charIndex = c - 0x1f + this.glyphMetrics[1];
            } else {
                imageY = y - (this.glyphMetrics[0] + yOffset);
                charIndex = c - 0x20 + this.glyphMetrics[1];
            }

            glyphWidth = this.glyphMetrics[charIndex + 1] - this.glyphMetrics[charIndex];

            if (c == ' ') {
                return glyphWidth;
            }

            // Shifting the image left by the glyph's boundary and up by its row puts that glyph at
            // x, y; the setClip call below hides the rest of the image and replaces any clip the
            // Graphics had.
            int imageX = x - this.glyphMetrics[charIndex];

            if (x >= this.clipX &&
                y >= this.clipY &&
                x + glyphWidth < this.clipWidth &&
                y + this.glyphMetrics[10] < this.clipHeight)
            {
                this.graphics.setClip(x, y, glyphWidth, this.glyphMetrics[10]);
                this.graphics.drawImage(this.glyphImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
            }

            return glyphWidth + this.letterSpacing;
        }

        // cyrillic
        if (c > 0x40f && c < 0x450) {
            int yOffset = this.glyphMetrics[11] * this.scale;
            int imageY;
            int charIndex = 0;
            int glyphWidth = 0;

            if (c > 0x43f) {
                imageY = y - (this.glyphMetrics[4] + this.glyphMetrics[10] + yOffset);
                charIndex = c - 0x42f + this.glyphMetrics[5];
            } else if (c > 0x42f) {
                imageY = y - (this.glyphMetrics[4] + yOffset);
                charIndex = c - 0x430 + this.glyphMetrics[5];
            } else if (c > 0x41f) {
                imageY = y - (this.glyphMetrics[2] + this.glyphMetrics[10] + yOffset);
                charIndex = c - 0x40f + this.glyphMetrics[3];
            } else {
                imageY = y - (this.glyphMetrics[2] + yOffset);
                charIndex = c - 0x410 + this.glyphMetrics[3];
            }

            glyphWidth = this.glyphMetrics[charIndex + 1] - this.glyphMetrics[charIndex];

            int imageX = x - this.glyphMetrics[charIndex];

            if (x >= this.clipX &&
                y >= this.clipY &&
                x + glyphWidth < this.clipWidth &&
                y + this.glyphMetrics[10] < this.clipHeight)
            {
                this.graphics.setClip(x, y, glyphWidth, this.glyphMetrics[10]);
                this.graphics.drawImage(this.glyphImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
            }

            return glyphWidth + this.letterSpacing;
        }

        // latin letters
        if (c > 0x3f && c < 0x80) {
            int yOffset = this.glyphMetrics[11] * this.scale;
            int imageY;
            int charIndex = 0;
            int glyphWidth = 0;

            if (c > 0x6f) {
                imageY = y - (this.glyphMetrics[8] + this.glyphMetrics[10] + yOffset);
                charIndex = c - 0x5f + this.glyphMetrics[9];
            } else if (c > 0x5f) {
                imageY = y - (this.glyphMetrics[8] + yOffset);
                charIndex = c - 0x60 + this.glyphMetrics[9];
            } else if (c > 0x4f) {
                imageY = y - (this.glyphMetrics[6] + this.glyphMetrics[10] + yOffset);
                charIndex = c - 0x3f + this.glyphMetrics[7];
            } else {
                imageY = y - (this.glyphMetrics[6] + yOffset);
                charIndex = c - 0x40 + this.glyphMetrics[7];
            }

            glyphWidth = this.glyphMetrics[charIndex + 1] - this.glyphMetrics[charIndex];

            int imageX = x - this.glyphMetrics[charIndex];

            if (x >= this.clipX &&
                y >= this.clipY &&
                x + glyphWidth < this.clipWidth &&
                y + this.glyphMetrics[10] < this.clipHeight)
            {
                this.graphics.setClip(x, y, glyphWidth, this.glyphMetrics[10]);
                this.graphics.drawImage(this.glyphImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
            }

            return glyphWidth + this.letterSpacing;
        }

        return 0;
    }

    /**
     * Draws length chars from offset and returns their measured extent; it returns 0 without
     * drawing when the span runs past the array end. Mode 2 centres and mode 4 right- or
     * bottom-aligns on the given point. With vertical set to 1, glyphs stack at the same x, each
     * glyphMetrics[10] pixels below the previous one.
     */
    public final int drawChars(int x, int y, char[] textChars, int offset, int length, int mode, int vertical) {
        int totalWidth = 0;
        int i = 0;

        if ((offset + length) > textChars.length) {
            return 0;
        }

        if (vertical == 1) {
            // draw vertically
            totalWidth = this.measureCharsHeight(textChars, offset, length);

            if (mode == 2) {
                y -= totalWidth / 2;
            } else if (mode == 4) {
                y -= totalWidth;
            }

            for (i = offset; i < offset + length; ++i) {
                this.drawGlyph(x, y, textChars[i]);
                y = y + this.lineHeight() - 1;

            }
        } else {
            // The returned width leaves out trailing spaces, although the loop still advances over
            // them.
            totalWidth = this.measureChars(textChars, offset, length);

            if (mode == 2) {
                x -= totalWidth / 2;
            } else if (mode == 4) {
                x -= totalWidth;
            }

            for (i = offset; i < offset + length; ++i) {
                x += this.drawGlyph(x, y, textChars[i]);
            }
        }

        return totalWidth;

    }

    /**
     * Returns the same advance drawGlyph would return for c, using the same ranges and boundary
     * lookup but without drawing; drawNumber depends on the two agreeing for the comma.
     */
    public final int charWidth(char c) {
        if (c == '~' || c == '&') {
            return 0;
        }

        if (c > 0x1f && c < 0x40) {
            int charIndex = 0;
            int glyphWidth = 0;

            if (c > 0x2f) {
                charIndex = c - 0x1f + this.glyphMetrics[1];
            } else {
                charIndex = c - 0x20 + this.glyphMetrics[1];
            }

            glyphWidth = this.glyphMetrics[charIndex + 1] - this.glyphMetrics[charIndex];

            if (c == ' ') {
                return glyphWidth;
            }

            return glyphWidth + this.letterSpacing;
        }

        if (c > 0x40f && c < 0x450) {
            int charIndex = 0;
            int glyphWidth = 0;

            if (c > 0x43f) {
                charIndex = c - 0x42f + this.glyphMetrics[5];
            } else if (c > 0x42f) {
                charIndex = c - 0x430 + this.glyphMetrics[5];
            } else if (c > 0x41f) {
                charIndex = c - 0x40f + this.glyphMetrics[3];
            } else {
                charIndex = c - 0x410 + this.glyphMetrics[3];
            }

            glyphWidth = this.glyphMetrics[charIndex + 1] - this.glyphMetrics[charIndex];

            return glyphWidth + this.letterSpacing;
        }

        if (c > 0x3f && c < 0x80) {
            int charIndex = 0;
            int glyphWidth = 0;

            if (c > 0x6f) {
                charIndex = c - 0x5f + this.glyphMetrics[9];
            } else if (c > 0x5f) {
                charIndex = c - 0x60 + this.glyphMetrics[9];
            } else if (c > 0x4f) {
                charIndex = c - 0x3f + this.glyphMetrics[7];
            } else {
                charIndex = c - 0x40 + this.glyphMetrics[7];
            }

            glyphWidth = this.glyphMetrics[charIndex + 1] - this.glyphMetrics[charIndex];

            return glyphWidth + this.letterSpacing;
        }

        return 0;

    }

    /**
     * Sums charWidth over the span but holds back any space that follows a counted char until
     * another char arrives. Trailing spaces therefore add nothing while leading ones count: ' ab
     * ' measures as space + a + b. A span past the array end gives 0.
     */
    public final int measureChars(char[] text, int offset, int length) {
        int totalWidth = 0;
        int pendingSpaces = 0;
        int glyphWidth = 0;
        boolean started = false;

        if ((offset + length) > text.length) {
            return 0;
        }

        for (int i = offset; i < offset + length; ++i) {
            if (text[i] == ' ' && started) {
                pendingSpaces += this.charWidth(text[i]);
            } else {
                started = true;
                glyphWidth = this.charWidth(text[i]);
                totalWidth += glyphWidth;

                if (pendingSpaces > 0) {
                    totalWidth += pendingSpaces;
                    pendingSpaces = 0;
                }
            }
        }

        return totalWidth;

    }

    /**
     * Formats exactly as drawNumber, through the same shared buffers, and returns the width
     * drawNumber would return for the same arguments, without drawing.
     */
    public final int numberWidth(int number, int divisor) {
        char signChar = '~';
        int fraction = 0;
        int integer = 0;
        int index = 0;
        int k = 0;

        // round the value before formatting
        if (divisor > 9 && Math.abs(number) > 0) {
            int remainder;
            if ((remainder = number % (divisor / 10)) * 2 >= divisor / 10) {
                number = number - remainder + divisor / 10;
            } else {
                number -= remainder;
            }
        }

        byte isNegative = 0;
        if (number < 0) {
            isNegative = 1;
        }

        int totalWidth;
        if (divisor == 0) {
            integer = Math.abs(number);

            for (k = this.numberBuf.length - 2; k >= 0; --k) {
                this.digits[k] = integer % 10;
                integer /= 10;
            }

            if (isNegative != 0) {
                numberBuf[0] = '-';
            } else {
                numberBuf[0] = signChar;
            }

            boolean hasNonZero = false;
            for (index = 0; index < this.numberBuf.length - 1; ++index) {
                if (this.digits[index] != 0 || hasNonZero || index == numberBuf.length - 2) {
                    numberBuf[index + 1] = (char) ('0' + digits[index]);
                    hasNonZero = true;
                } else {
                    numberBuf[index + 1] = signChar;
                }
            }

            totalWidth = this.measureChars(numberBuf, 0, numberBuf.length);
            return totalWidth;
        }

        integer = Math.abs(number);

        fraction = integer % divisor;
        integer /= divisor;

        for (k = this.numberBuf.length - 2; k >= 0; --k) {
            this.digits[k] = integer % 10;
            integer /= 10;
        }

        if (isNegative != 0) {
            numberBuf[0] = '-';
        } else {
            numberBuf[0] = signChar;
        }

        boolean hasNonZero = false;
        for (index = 0; index < this.numberBuf.length - 1; ++index) {
            if (this.digits[index] != 0 || hasNonZero || index == numberBuf.length - 2) {
                numberBuf[index + 1] = (char) ('0' + digits[index]);
                hasNonZero = true;
            } else {
                numberBuf[index + 1] = signChar;
            }
        }

        if (fraction > 0) {
            boolean fractionStarted = false;
            int count = 0;

            while (divisor % 10 == 0) {
                ++count;
                divisor /= 10;
            }

            while (fraction % 10 == 0) {
                fraction /= 10;
                --count;
            }

            for (k = numberBuf.length - 1; k >= 0; --k) {
                this.fractionDigits[k] = fraction % 10;
                fraction /= 10;
            }

            int startIndex = numberBuf.length - count;

            for (int i = 0; i < numberBuf.length; ++i) {
                if (this.fractionDigits[i] != 0 || fractionStarted || i >= startIndex) {
                    this.fractionBuf[i] = (char) ('0' + this.fractionDigits[i]);
                    fractionStarted = true;
                } else {
                    fractionBuf[i] = signChar;
                }
            }

            int base = this.measureChars(numberBuf, 0, numberBuf.length);
            totalWidth = base + this.measureChars(this.fractionBuf, 0, this.fractionBuf.length);
            int commaWidth = this.charWidth(',');
            totalWidth += commaWidth;

            return totalWidth;
        }

        totalWidth = this.measureChars(numberBuf, 0, numberBuf.length);
        return totalWidth;
    }

    /**
     * Glyph height plus one; drawLines and totalHeight add another pixel, so their lines are
     * glyphMetrics[10]+2 apart.
     */
    public final int lineHeight() {
        return this.glyphMetrics[10] + 1;
    }

    /**
     * Vertical counterpart of measureChars: every char counts glyphMetrics[10], and trailing
     * spaces are dropped in the same way.
     */
    private int measureCharsHeight(char[] text, int offset, int length) {
        int totalHeight = 0;
        int pendingSpaces = 0;
        int glyphHeight = 0;
        boolean started = false;

        if ((offset + length) > text.length) {
            return 0;
        }

        for (int i = offset; i < offset + length; ++i) {
            if (text[i] == ' ' && started) {
                glyphHeight = this.lineHeight() - 1;
                pendingSpaces += glyphHeight;
            } else {
                started = true;
                glyphHeight = this.lineHeight() - 1;
                totalHeight += glyphHeight;

                if (pendingSpaces > 0) {
                    totalHeight += pendingSpaces;
                    pendingSpaces = 0;
                }
            }
        }

        return totalHeight;

    }

    /**
     * Sets drawGlyph's bounds directly; in drawGlyph's test, width and height act as the right and
     * bottom edges.
     */
    public final void setClipRect(int x, int y, int width, int height) {
        this.clipX = x;
        this.clipWidth = width;
        this.clipY = y;
        this.clipHeight = height;
    }

    /**
     * Moves the horizontal bounds to start at x and span the screen width from there, and resets
     * the vertical bounds to the full screen height.
     */
    public final void setOffsetX(int x) {
        this.clipX = x;
        this.clipWidth = this.width + x;
        this.clipY = 0;
        this.clipHeight = this.height;
    }

    /**
     * Draws the whole string through charBuf; null draws nothing.
     */
    public final void drawString(String text, int x, int y, int mode) {
        if (text != null) {
            text.getChars(0, text.length(), this.charBuf, 0);
            this.drawChars(x, y, this.charBuf, 0, text.length(), mode, 0);
        }

    }

    /**
     * Draws length chars starting at offset; a span past the end of the string draws nothing.
     */
    public final void drawSubstring(String text, int offset, int length, int x, int y, int mode) {
        if (text != null && text.length() >= offset + length) {
            text.getChars(offset, offset + length, this.charBuf, 0);
            this.drawChars(x, y, this.charBuf, 0, length, mode, 0);
        }

    }

    /**
     * Width of the whole string as measureChars reports it, or 0 for null.
     */
    public final int measureString(String text) {
        int totalWidth = 0;
        if (text != null) {
            text.getChars(0, text.length(), this.charBuf, 0);
            totalWidth = this.measureChars(this.charBuf, 0, text.length());
        }

        return totalWidth;
    }

    /**
     * Used by maxLineWidth; an out-of-range span measures 0.
     */
    private int measureSubstring(String text, int offset, int length) {
        int totalWidth = 0;
        if (text != null && text.length() >= offset + length) {
            text.getChars(offset, offset + length, this.charBuf, 0);
            totalWidth = this.measureChars(this.charBuf, 0, length);
        }

        return totalWidth;
    }

    /**
     * Draws the symbol whose record starts at index and returns its height. When setSymbolImage
     * has not supplied both the image and the metrics, it returns 0 without drawing. Anchor bit 2
     * centres horizontally and bit 8 vertically, rounding the half up: a 7-pixel-wide symbol
     * shifts left by 4.
     */
    public final int drawSymbol(int x, int y, int index, int anchor) throws NullPointerException {
        short height = 0;
        if (this.symbolImage != null && this.symbolMetrics != null) {
            if ((anchor & 2) > 0) {
                x -= this.symbolMetrics[index + 2] / 2 + this.symbolMetrics[index + 2] % 2;
            }

            if ((anchor & 8) > 0) {
                y -= this.symbolMetrics[index + 3] / 2 + this.symbolMetrics[index + 3] % 2;
            }

            int drawX = x - this.symbolMetrics[index + 0];
            int drawY = y - this.symbolMetrics[index + 1];

            this.graphics.setClip(x, y, this.symbolMetrics[index + 2], this.symbolMetrics[index + 3]);
            this.graphics.drawImage(this.symbolImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);

            height = this.symbolMetrics[index + 3];
            return height;
        } else {
            NullPointerException exception = new NullPointerException("drawImgSym");
            return height;
        }
    }

    /**
     * Width entry of the record at index, or 0 when the symbol image and metrics are not both set.
     */
    public final int getSymbolWidth(int index) throws NullPointerException {
        short width = 0;
        if (this.symbolImage != null && this.symbolMetrics != null) {
            width = this.symbolMetrics[index + 2];
            return width;
        } else {
            NullPointerException exception = new NullPointerException("drawImgSym");
            return width;
        }
    }

    /**
     * Both must be set before drawSymbol and getSymbolWidth do anything, since each call checks
     * them.
     */
    public final void setSymbolImage(Image image, short[] metrics) {
        this.symbolImage = image;
        this.symbolMetrics = metrics;

    }

    public final int getColor(int index) {
        return this.colors[index];
    }

    /**
     * Fills the box with colors[colorIndex+1], draws the top and left edges in colors[colorIndex],
     * then the bottom and right edges in colors[colorIndex+2] so they cover the corners. The clip
     * starts at x, y and has the screen's size.
     */
    public final void drawBevelBox(int x, int y, int width, int height, int colorIndex) {
        this.graphics.setClip(x, y, this.width, this.height);
        this.graphics.setColor(this.colors[colorIndex + 1]);
        this.graphics.fillRect(x, y, width, height);

        int x2 = x + width - 1;
        int y2 = y + height - 1;

        this.graphics.setColor(this.colors[colorIndex]);
        this.graphics.drawLine(x, y, x2 - 1, y);
        this.graphics.drawLine(x, y, x, y2 - 1);

        this.graphics.setColor(this.colors[colorIndex + 2]);
        this.graphics.drawLine(x, y2, x2, y2);
        this.graphics.drawLine(x2, y, x2, y2);
    }

    /**
     * Fills with colors[12] under a clip that starts at x, y and has the screen's size.
     */
    public final void fillBackground(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, this.width, this.height);
        this.graphics.setColor(this.getColor(12));
        this.graphics.fillRect(x, y, width, height);

    }

    /**
     * Draws nothing unless totalItems exceeds visibleItems. The track is 3% of the screen width (7
     * pixels at 240) and lies right of x when flip is 1, otherwise it ends at x. The thumb's
     * length is barHeight scaled by the visible share.
     */
    public final void drawScrollBar(int x, int y, int barHeight, int firstVisible, int totalItems, int visibleItems, int flip) {
        if (totalItems > visibleItems) {
            int hiddenItems = totalItems - visibleItems;

            int barWidth = this.width * 3 / 100;
            int barX;
            if (flip == 1) {
                barX = x;
            } else {
                barX = x - barWidth;
            }

            this.drawBevelBox(barX, y, barWidth, barHeight, 9);

            int thumbSize = barHeight * visibleItems / totalItems;

            // The thumb offset uses a step scaled by 1000000 to keep precision in integer maths.
            // With barHeight 100, 10 items and 4 visible, the thumb is 40, hidden is 6 and the
            // step is 10000000, so firstVisible 6 puts the thumb at y+60, flush with the bottom.
            // The product fits an int only while barHeight-thumbSize stays below about 2147.
            this.drawBevelBox(barX, y + firstVisible * ((barHeight - thumbSize) * 1000000 / hiddenItems) / 1000000, barWidth, thumbSize, 6);
        }
    }
}
