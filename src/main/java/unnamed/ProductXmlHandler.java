/*
 * Reads product XML events into caller-owned tables: category names, product names, ncap strings
 * and a short array laid out in blocks of 300 per field (w at 0, cap at 300, ch at 600, category
 * at 900, kl at 1500). Names are stored with their length in slot 0 and the characters after it.
 * In collecting mode every product is stored; otherwise only the product whose position equals
 * maxProds is stored, and a ParseException is thrown once its name is read, ending the parse
 * early. startElement pushes the tag and characters pops it after taking its text.
 */
package unnamed;

import java.util.Stack;

public final class ProductXmlHandler extends Loader {
	/**
	 * Starts at -1 so the first cat element becomes index 0.
	 */
	private int catIndex = -1;
	private int prodIndex = 0;
	private int maxProds;
	private boolean collecting;
	private Stack tagStack = new Stack();
	private char[][] catNames;
	private char[][] prodNames;
	private char[][] ncapNames;
	private short[] prodValues;
	
	public ProductXmlHandler(char[][] catNames, char[][] prodNames, char[][] ncapNames, short[] prodValues, int maxProds, boolean collecting) {
		this.catNames = catNames;
		this.prodNames = prodNames;
		this.ncapNames = ncapNames;
		this.prodValues = prodValues;
		this.maxProds = maxProds;
		this.collecting = collecting;
	}

	public final void startElement(String name, StringTable attrs) throws ParseException {
		if(name.equals("cat")) {
			catIndex++;
			this.tagStack.push(name);
		} else if(name.equals("prod")) {
			// Attributes are stored only for the product being collected; the position counter
			// advances later in characters.
			if(collecting || (prodIndex == maxProds)) {
				for(int i = 0; i < attrs.getSize(); i++) {
					if(attrs.getName(i).equals("ch")) {
						prodValues[600 + prodIndex] = (short)Integer.parseInt(attrs.getValue(i));
					} else if(attrs.getName(i).equals("w")) {
						prodValues[0 + prodIndex] = (short)Integer.parseInt(attrs.getValue(i));
					} else if(attrs.getName(i).equals("cap")) {
						prodValues[300 + prodIndex] = (short)Integer.parseInt(attrs.getValue(i));
					} else if(attrs.getName(i).equals("ncap")) {
						ncapNames[prodIndex][0] = (char)attrs.getValue(i).length();
						System.arraycopy(attrs.getValue(i).toCharArray(), 0, ncapNames[prodIndex], 1, ncapNames[prodIndex][0]);
					} else if(attrs.getName(i).equals("kl")) {
						prodValues[1500 + prodIndex] = (short)Integer.parseInt(attrs.getValue(i));
					}
					// Tags the product with the category it appears under; repeated per attribute
					// with the same value.
					prodValues[900 + prodIndex] = (short)catIndex;
				}
			}
			this.tagStack.push(name);
		} 
	}
	
	public final void characters(char[] chars, int start, int length) throws ParseException {
		if((length > 0) && !tagStack.empty()) {
			String curTag = (String)tagStack.peek();
			if(collecting) {
				if(curTag.equals("cat")) {
					catNames[catIndex][0] = (char)length;
					System.arraycopy(chars, start, catNames[catIndex], 1, length);
					this.tagStack.pop();
				} else if(curTag.equals("prod")) {
					if(collecting || (prodIndex == maxProds)) {
						prodNames[prodIndex][0] = (char)length;
						System.arraycopy(chars, start, prodNames[prodIndex], 1, length);
						// Thrown only when not collecting, to stop parsing once the wanted product
						// is filled.
						if(!collecting) throw new ParseException("Prod is find");
					}
					prodIndex++;
					this.tagStack.pop();
				} 
			} else if(curTag.equals("prod")) {
				if(collecting || (prodIndex == maxProds)) {
					prodNames[prodIndex][0] = (char)length;
					System.arraycopy(chars, start, prodNames[prodIndex], 1, length);
					if(!collecting) throw new ParseException("Prod is find");
				}
				prodIndex++;
				this.tagStack.pop();
			}
		}
	}
	
	public final void endDocument() throws ParseException {
	}
}
