/*
 * Holds one train's header text, its per-stop times and the drawing segments made from them. A
 * caller sizes the stops array at construction, fills its slots, sets a direction and then calls
 * update with one parsed row per stop. update first fills missing times by interpolation and then
 * turns the times into Rects, and that order matters because segment building reads the inferred
 * times. Times are seconds since midnight with -1 meaning none, and both passes wrap at 86400, so
 * trains running past midnight are split into same-day and next-day pieces. Exceptions in either
 * pass are printed, not thrown, so a failed pass leaves whatever it had already done.
 */
package info.oblatia.tetsutomodiaviewer;

import android.graphics.Rect;

import java.util.ArrayList;

public class Timetable
{
	public int index;
	public int typeIndex;
	public String code;
	public String name;
	public String note;
	public String remarks;
	public int lineIndex;
	public String station;
	/**
	 * Seconds since midnight, or -1 when unset; firstTime and lastTime are set from HHMM text by
	 * setFirstTime and setLastTime.
	 */
	public int firstTime;
	public String via;
	public int lastTime;
	public String title;
	/**
	 * Indexed by stop row; slots start null and must be filled before update, since both passes
	 * call methods on the slots they visit.
	 */
	public StopTime[] stops;
	private Direction direction;
    /**
     * Null until buildSegments runs; each update with a known direction replaces it with a new
     * list.
     */
    public ArrayList<TimeSegment> segments;
	
	public Timetable(int length)
	{
		index = 0;
		code = "";
		name = "";
		note = "";
		remarks = "";
		lineIndex = -1;
		station = "";
		firstTime = -1;
		via = "";
		lastTime = -1;
		title = "";
		typeIndex = 0;
	    stops = new StopTime[length];
	    direction = Direction.ERROR;
	    segments = null;
	}
	
	/**
	 * Fills the times of untimed type-two stops by linear interpolation between the nearest stops
	 * with known times. Each row is weighted by its gapToNext (outbound) or gapFromPrevious (inbound).
	 * Any exception, including the flag checks below, ends the pass early, but times already
	 * inferred are kept.
	 */
	private void interpolateTimes(ArrayList parsedData)
	{
		try
		{
	    // Positions in stops of each row that is neither type zero nor type one, in travel order;
	    // the outbound pass lists them first to last.
	    ArrayList indexes = new ArrayList();
	    switch (direction)
	    {
	    case OUTBOUND:
        {
        	int typeTwoCount = 0;
        	for (int i = 0; i < stops.length; i++)
        	{
        		if ((stops[i].isTypeZero()) || (stops[i].isTypeOne()))
        			continue;
        		if (stops[i].isTypeTwo())
        			++typeTwoCount;
        		indexes.add(i);
        	}
        	if (typeTwoCount != 0)
        	{
        		// index of the next stop with a known time; kept across iterations
        		int closing = -1;
        		for (int i = 0; i < indexes.size(); ++i)
        		{
        			// Only a stop with a known time can open a span; untimed type-two stops are
        			// filled from the spans around them.
        			if ((this.stops[(int)indexes.get(i)].isTypeTwo()) && (!this.stops[(int)indexes.get(i)].isTimedTypeTwo()))
        				continue;
        			
        			// closing becomes the next listed stop whose time is known, so each row
        			// strictly between i and closing is an untimed type-two stop.
        			for (int j = i + 1; j < indexes.size(); ++j)
        			{
        				if ((!this.stops[(int)indexes.get(j)].isTypeTwo()) || (this.stops[(int)indexes.get(j)].isTimedTypeTwo()))
        				{
        					closing = j;
        					break;
        				}
        			}
        			if (i == -1)
        				continue;
	    			if (closing == -1)
        				continue;
	    			if (i == closing)
        				continue;
	    			// Adjacent known stops leave nothing between them to fill.
	    			if (closing - i == 1)
        				continue;
	    			if (((TrainTimeData)parsedData.get((int)indexes.get(i))).index == (int)indexes.get(closing))
        				continue;
        			
	    			// total is the span's full weight: the gapToNext of the start row and of each
	    			// row before closing.
	    			int total = 0;
        			for (int j = i; j < closing; ++j)
        			{
        				total += ((TrainTimeData)parsedData.get((int)indexes.get(j))).gapToNext;
        			}
        			// a is the time leaving the start stop and b the time reaching the closing
        			// stop, each falling back to the other field when it is -1.
        			int a = this.stops[(int)indexes.get(i)].getDeparture();
        			if (a == -1)
        			{
        				a = this.stops[(int)indexes.get(i)].getArrival();
        			}
        			int b = this.stops[(int)indexes.get(closing)].getArrival();
        			if (b == -1)
        			{
        				b = this.stops[(int)indexes.get(closing)].getDeparture();
        			}
        			// A span that crosses midnight moves b into the next day, so 86100 to 300
        			// becomes 86100 to 86700.
        			if (a > b)
        				b += 86400;
        			// weight counts the gaps from the start row up to row j, so each filled stop
        			// sits that share of the way from a to b.
        			int weight = ((TrainTimeData)parsedData.get((int)indexes.get(i))).gapToNext;
        			for (int j = i + 1; j < closing; ++j)
        			{
        				// A zero total would divide by zero, so such a span gets no times.
        				if (0 != total)
        				{
        				// For example a = 36000, b = 36600 and gaps 2, 1 and 3 (total 6) give
        				// 36200 for the first filled stop and 36300 for the second; with a =
        				// 86100, b = 86700 and weight 1 of 2 the result 86400 wraps to 0.
        				int knownTime = ((weight - 0) * b + (total - weight) * a) / (total - 0);
	        			knownTime %= 86400;
        				int index = (int)indexes.get(j);
        				if (!this.stops[index].isTimedTypeTwo())
        				{
        				// A flag-100 row is one half of a pair whose other half, named by its
        				// index field, must carry flag 40; both take the interpolated time as a
        				// departure.
        				if (((TrainTimeData)parsedData.get(index)).isFlag100())
        				{
        					// Only a departure or arrival that is still -1 is filled by the
        					// interpolated time.
        					if (this.stops[index].getDeparture() == -1)
        					{
        						this.stops[index].inferDeparture(knownTime);
        						this.stops[index].inferArrivalFromDeparture();
        					}
        					int pairIndex = ((TrainTimeData)parsedData.get(index)).index;
        					if (!((TrainTimeData)parsedData.get(pairIndex)).isFlag40())
        						throw new IllegalArgumentException();
        					if (this.stops[pairIndex].getDeparture() == -1)
        					{
        						this.stops[pairIndex].inferDeparture(knownTime);
        					}
        				} else if (((TrainTimeData)parsedData.get(index)).isFlag20())
        				{
        					// A flag-20 row takes the time as its arrival, and its partner, which
        					// must carry flag 80, takes it as a departure.
        					if (this.stops[index].getArrival() == -1)
        					{
        						this.stops[index].inferArrival(knownTime);
        						this.stops[index].inferDepartureFromArrival();
        					}
        					int pairIndex = ((TrainTimeData)parsedData.get(index)).index;
        					if (!((TrainTimeData)parsedData.get(pairIndex)).isFlag80())
        						throw new IllegalArgumentException();
        					if (this.stops[pairIndex].getDeparture() == -1)
        					{
        						this.stops[pairIndex].inferDeparture(knownTime);
        						this.stops[pairIndex].inferArrivalFromDeparture();
        					}
        				} else
        				{
        					// Any other row gets a departure and an arrival derived from it, and
        					// is tagged with setFlagBit16, which the paired branches do not set.
        					if (this.stops[index].getDeparture() == -1)
        					{
        						this.stops[index].inferDeparture(knownTime);
        						this.stops[index].inferArrivalFromDeparture();
        						this.stops[index].setFlagBit16();
        					}
        				}
        				}
        				}
        				// weight grows only after row j is filled, so a row's own gap counts
        				// toward the next filled stop, not itself.
        				weight += ((TrainTimeData)parsedData.get((int)indexes.get(j))).gapToNext;
        			}
        			// Otherwise the next pass starts at closing, which becomes the new known
        			// start.
        			if (i >= indexes.size() - 1)
        				break;
        			i = closing - 1;
        		}
        	}
	        break;
        }
	    case INBOUND:
        {
        	int typeTwoCount = 0;
        	// Inbound lists rows last to first, so the same span logic runs in travel order.
        	for (int i = this.stops.length - 1; i >= 0; --i)
        	{
        		if ((this.stops[i].isTypeZero()) || (this.stops[i].isTypeOne()))
	    			continue;
        		if (this.stops[i].isTypeTwo())
	    			++typeTwoCount;
				indexes.add(Integer.valueOf(i));
        	}
        	if (typeTwoCount != 0)
        	{
        		// index of the next stop with a known time; kept across iterations
        		int closing = -1;
        		for (int i = 0; i < indexes.size(); ++i)
        		{
        			if ((this.stops[(int)indexes.get(i)].isTypeTwo()) && (!this.stops[(int)indexes.get(i)].isTimedTypeTwo()))
        				continue;
        			for (int j = i + 1; j < indexes.size(); ++j)
        			{
        				if ((!this.stops[(int)indexes.get(j)].isTypeTwo()) || (this.stops[(int)indexes.get(j)].isTimedTypeTwo()))
        				{
        					closing = j;
        					break;
        				}
        			}
        			if (i == -1)
        				continue;
	    			if (closing == -1)
	    				continue;
	    			if (i == closing)
	    				continue;
	    			if (closing - i == 1)
	    				continue;
	    			if (((TrainTimeData)parsedData.get((int)indexes.get(i))).index == (int)indexes.get(closing))
	    				continue;
        			
	    			int total = 0;
        			for (int j = i; j < closing; ++j)
        			{
        				// Inbound weights by gapFromPrevious instead of gapToNext.
        				total += ((TrainTimeData)parsedData.get((int)indexes.get(j))).gapFromPrevious;
        			}
        			int a = this.stops[(int)indexes.get(i)].getDeparture();
        			if (a == -1)
        			{
        				a = this.stops[(int)indexes.get(i)].getArrival();
        			}
        			int b = this.stops[(int)indexes.get(closing)].getArrival();
        			if (b == -1)
        			{
        				b = this.stops[(int)indexes.get(closing)].getDeparture();
        			}
        			if (a > b)
        				b += 86400;
        			int weight = ((TrainTimeData)parsedData.get((int)indexes.get(i))).gapFromPrevious;
        			for (int j = i + 1; j < closing; ++j)
        			{
        				if (0 != total)
        				{
        				int knownTime = ((weight - 0) * b + (total - weight) * a) / (total - 0);
	        			knownTime %= 86400;
        				int index = (int)indexes.get(j);
        				if (!this.stops[index].isTimedTypeTwo())
        				{
        				// Pair flags are mirrored here: a flag-80 row takes an arrival and its
        				// flag-20 partner a departure, and a flag-40 row pairs with a flag-100
        				// partner the same way.
        				if (((TrainTimeData)parsedData.get(index)).isFlag80())
        				{
        					if (this.stops[index].getArrival() == -1)
        					{
        						this.stops[index].inferArrival(knownTime);
        						this.stops[index].inferDepartureFromArrival();
        					}
        					int pairIndex = ((TrainTimeData)parsedData.get(index)).index;
        					if (!((TrainTimeData)parsedData.get(pairIndex)).isFlag20())
        						throw new IllegalArgumentException();
        					if (this.stops[pairIndex].getDeparture() == -1)
        					{
        						this.stops[pairIndex].inferDeparture(knownTime);
        						this.stops[pairIndex].inferArrivalFromDeparture();
        					}
        				} else if (((TrainTimeData)parsedData.get(index)).isFlag40())
        				{
        					if (this.stops[index].getArrival() == -1)
        					{
        						this.stops[index].inferArrival(knownTime);
        						this.stops[index].inferDepartureFromArrival();
        					}
        					int pairIndex = ((TrainTimeData)parsedData.get(index)).index;
        					if (!((TrainTimeData)parsedData.get(pairIndex)).isFlag100())
        						throw new IllegalArgumentException();
        					if (this.stops[pairIndex].getDeparture() == -1)
        					{
        						this.stops[pairIndex].inferDeparture(knownTime);
        						this.stops[pairIndex].inferArrivalFromDeparture();
        					}
        				} else
        				{
        					if (this.stops[index].getDeparture() == -1)
        					{
        						this.stops[index].inferDeparture(knownTime);
        						this.stops[index].inferArrivalFromDeparture();
        						this.stops[index].setFlagBit16();
        					}
        				}
        				}
        				}
        				weight += ((TrainTimeData)parsedData.get((int)indexes.get(j))).gapFromPrevious;
        			}
        			if (i >= indexes.size() - 1)
        				break;
        			i = closing - 1;
        		}
        	}
	        break;
        }
    	}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns stops into drawing segments. x is the time of day in seconds (0 to 86400) and y is the
	 * order set from the parsed row's position. Each Rect is left, top, right, bottom.
	 */
	private void buildSegments(ArrayList parsedData)
	{
		// currentSegment is the open run between timed stops; bufferedSegment and
		// bufferedNextDaySegment hold a dwell at the latest stop until the run reaching it is
		// added, so in the list a run comes before the dwell at its far end.
		TimeSegment currentSegment = null;
		TimeSegment bufferedSegment = null;
		TimeSegment bufferedNextDaySegment = null;
		// start is the time leaving the run's first stop, end the time reaching its last, and
		// nextStart the time leaving that last stop, which seeds the following run.
		int start = -1;
		int end = -1;
		int nextStart = -1;
        segments = new ArrayList();
		code.startsWith("0003");
		try
		{
		    int firstStop = 0;
		    // firstStop only decides which end of a Rect takes the start stop's y. A direction of
		    // ERROR throws, which leaves segments empty.
		    switch (direction)
		    {
		    case OUTBOUND:
	        	firstStop = 0;
		        break;
		    case INBOUND:
	        	firstStop = stops.length - 1;
		        break;
	        default:
	        	throw new IllegalArgumentException();
		    }
		    for (int i = 0; i < stops.length; ++i)
		    {
		    	int stopIndex = i;
		        // stopIndex walks the stops in travel order.
		        switch (direction)
		        {
			    case OUTBOUND:
		        	stopIndex = i;
			        break;
			    case INBOUND:
			        stopIndex = this.stops.length - i - 1;
			        break;
		        default:
		        	break;
		        }
		    	// A type-zero stop breaks the line: the open run is dropped without being added.
		    	if (this.stops[stopIndex].isTypeZero())
		    	{
		    		if (currentSegment != null)
		    			currentSegment = null;
		    	} else if (this.stops[stopIndex].isTypeOne())
		    	{
		    		
		            // Inbound only: when the open run began on a flag-80 row and the stop named by
		            // that row's index field has an arrival, the run becomes a flat Rect at the
		            // start row's position, from the start stop's arrival to the partner's
		            // departure.
		            if ((currentSegment != null) && (direction != Direction.OUTBOUND) && (((TrainTimeData)parsedData.get(currentSegment.startIndex)).isFlag80()))
		            {
		            	int index = ((TrainTimeData)parsedData.get(currentSegment.startIndex)).index;
		            	if (this.stops[index].getArrival() != -1)
		            	{
		            		currentSegment.closed = true;
		            		currentSegment.endIndex = index;
			            	int arrival = 0;
			            	int departure = 0;
			            	int y = 0;
		            		arrival = this.stops[currentSegment.startIndex].getArrival();
		            		departure = this.stops[currentSegment.endIndex].getDeparture();
		            		y = ((TrainTimeData)parsedData.get(currentSegment.startIndex)).position;
		            		currentSegment.bounds = new Rect(arrival, y, departure, y);
		            		segments.add(currentSegment);
		            	}
		            }
		            // Whether or not it was closed above, the open run ends at a type-one stop.
		            currentSegment = null;
			    } else
		    	{
			    	// The order written here is the y that later Rects read through getOrder.
			    	this.stops[stopIndex].setOrder(((TrainTimeData)parsedData.get(stopIndex)).position);
			    	int arrival = this.stops[stopIndex].getArrival();
			    	int departure = this.stops[stopIndex].getDeparture();
		    		// Untimed type-two stops are skipped without touching the run, so the line
		    		// goes straight from the previous timed stop to the next one.
		    		if ((arrival == -1) && (departure == -1) && (this.stops[stopIndex].isTypeTwo()))
		    			continue;
	    			// A stop with distinct arrival and departure gets a flat dwell Rect at its
	    			// position.
	    			if ((arrival != -1) && (departure != -1) && (arrival != departure))
	    			{
	    			bufferedSegment = new TimeSegment();
	    			bufferedSegment.closed = true;
	    			bufferedSegment.startIndex = stopIndex;
	    			bufferedSegment.endIndex = stopIndex;
	    	    	int dwellStart = 0;
	    	    	int dwellEnd = 0;
	    	    	int top = 0;
	    	    	int bottom = 0;
	    	    	dwellStart = this.stops[stopIndex].getArrival();
	    	    	dwellEnd = this.stops[stopIndex].getDeparture();
	    	    	top = ((TrainTimeData)parsedData.get(stopIndex)).position;
	    	    	bottom = ((TrainTimeData)parsedData.get(stopIndex)).position;
	    	    	
	    	    	if (dwellEnd != -1)
	    	    	{
	    	    		if (dwellStart < dwellEnd)
	    	    		{
				    		bufferedSegment.bounds = new Rect(dwellStart, top, dwellEnd, bottom);
	    	    		} else
	    	    		{
	    	    			if (dwellStart > dwellEnd)
	    	    			{
	    	    				// the stop spans midnight: split into two parts
	    	    				bufferedSegment.kind = SegmentKind.STATION;
	    	    				bufferedSegment.stationIndex = stopIndex;
	    			    		// For example arrival 86000 and departure 200 give Rects from
	    			    		// 86000 to 86400 and from 0 to 200.
	    			    		bufferedSegment.bounds = new Rect(dwellStart, top, 86400, bottom);
	    			    		
	    			    		bufferedNextDaySegment = new TimeSegment();
	    			    		bufferedNextDaySegment.closed = true;
	    			    		bufferedNextDaySegment.kind = SegmentKind.STATION;
	    			    		bufferedNextDaySegment.stationIndex = stopIndex;
	    			    		bufferedNextDaySegment.startIndex = stopIndex;
	    			    		bufferedNextDaySegment.endIndex = stopIndex;
	    			    		bufferedNextDaySegment.bounds = new Rect(0, top, dwellEnd, bottom);
	    	    			}
	    	    		}
	    	    	} else
	    	    	{
	    	    		bufferedSegment = null;
	    	    	}
	    	    	// With no open run the dwell has no run to follow, so it is added at once.
	    	    	if (currentSegment == null)
	    	    	{
	    	    		if (bufferedSegment != null)
	    	    		{
	    	    			segments.add(bufferedSegment);
	    	    			bufferedSegment = null;
	    	    		}
	    	    		if (bufferedNextDaySegment != null)
	    	    		{
	    	    			segments.add(bufferedNextDaySegment);
	    	    			bufferedNextDaySegment = null;
	    	    		}
	    	    	}
	    			}
		    		// The first timed stop opens a run starting at its departure, or its arrival
		    		// when departure is -1; with neither, no run is opened.
		    		if (currentSegment == null)
		    		{
		    			currentSegment = new TimeSegment();
		    			currentSegment.startIndex = stopIndex;
		    			if (departure != -1)
		    			{
		    				arrival = departure;
		    			}
		    			if (arrival != -1)
		    			{
		    				start = arrival;
		    			} else
		    			{
		    				currentSegment = null;
		    			}
		    		} else
		    		{
		    			// A later stop ends the run at its arrival, or at its departure when
		    			// arrival is -1.
		    			currentSegment.endIndex = stopIndex;
	    				if (arrival != -1)
		    			{
		    				end = arrival;
		    			} else
		    			{
		    				end = departure;
		    			}
		    			// start later than end means the run crossed midnight, for example start
		    			// 86000 and end 400, so it is tagged RUNNING to be split below.
		    			if (start > end)
		    			{
		    				currentSegment.kind = SegmentKind.RUNNING;
		    				currentSegment.stationIndex = stopIndex;
		    			}
		    			if (departure != -1)
		    			{
		    				nextStart = departure;
		    			} else
		    			{
		    				nextStart = arrival;
		    			}
		    		}
		    	}
		    	// Every run has a startIndex, so this fires once the run has an end stop, and each
		    	// leg between consecutive timed stops becomes its own segment.
		    	if ((currentSegment != null) && ((this.stops[stopIndex].isTypeZero()) || ((stopIndex == stops.length - 1) && (currentSegment.endIndex != -1)) || ((currentSegment.startIndex != -1) && (currentSegment.endIndex != -1))))
		    	{
		    		switch (currentSegment.kind)
		    		{
		    		case RUNNING:
		    		{
		    	    	// the run crosses midnight: split at 86400
		    	    	int startOrder = 0;
		    	    	int endOrder = 0;
		    	    	int midnightOrder = 0;
		    	    	int wrappedEnd = 86400 + end;
		    	    	startOrder = this.stops[currentSegment.startIndex].getOrder();
		    	    	endOrder = this.stops[currentSegment.endIndex].getOrder();
		    	    	// midnightOrder is the y where the run meets midnight, found by linear
		    	    	// interpolation. For example, start=86000, end=400 and orders 10 and 20
		    	    	// give 15.
		    	    	midnightOrder = ((endOrder - startOrder) * 86400 + (wrappedEnd - start) * endOrder - (endOrder - startOrder) * wrappedEnd) * 10 / (wrappedEnd - start) / 10;
		    	    	if (firstStop == 0)
		    	    	{
		    	    		currentSegment.bounds = new Rect(start, startOrder, 86400, midnightOrder);
		    	    	} else
		    	    	{
		    	    		currentSegment.bounds = new Rect(start, midnightOrder, 86400, startOrder);
		    	    	}
		    	    	// The before-midnight half is added here; a copy with its own Rect carries
		    	    	// the after-midnight half, which the shared add below stores.
		    	    	segments.add(currentSegment);
		    	    	currentSegment = currentSegment.copy();
		    	    	if (firstStop == 0)
		    	    	{
		    	    		currentSegment.bounds = new Rect(0, midnightOrder, end, endOrder);
		    	    	} else
		    	    	{
		    	    		currentSegment.bounds = new Rect(0, endOrder, end, midnightOrder);
		    	    	}
		    			break;
		    		}
		    		case NONE:
		    		{
		    	    	int startOrder = 0;
		    	    	int endOrder = 0;
		    	    	startOrder = this.stops[currentSegment.startIndex].getOrder();
		    	    	endOrder = this.stops[currentSegment.endIndex].getOrder();
		    	    	if (firstStop == 0)
		    	    	{
		    	    		currentSegment.bounds = new Rect(start, startOrder, end, endOrder);
		    	    	} else
		    	    	{
		    	    		currentSegment.bounds = new Rect(start, endOrder, end, startOrder);
		    	    	}
		    	    	break;
		    		}
		    		default:
		    			throw new IllegalArgumentException();
		    		}
		        	segments.add(currentSegment);
		        	// The next leg starts at this stop, leaving at nextStart.
		        	if (nextStart != -1)
		        	{
		                currentSegment = new TimeSegment();
		                currentSegment.startIndex = stopIndex;
		                start = nextStart;
		        	} else
		        	{
		                currentSegment = null;
		        	}
		        	// Dwell Rects held for this stop follow the run that reached it.
		        	if (bufferedSegment != null)
		    		{
		    			segments.add(bufferedSegment);
		    			bufferedSegment = null;
		    		}
		    		if (bufferedNextDaySegment != null)
		    		{
		    			segments.add(bufferedNextDaySegment);
		    			bufferedNextDaySegment = null;
		    		}
		    	}
		    }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the digits at the start of text as an int: "12ab" gives 12, while "ab", empty or null
	 * give 0, and a digit run too large for int makes parseInt throw, which is swallowed so 0 is
	 * returned.
	 */
	public int parseLeadingInt(String text)
	{
		int result = 0;
		try
		{
			if ((text == null) || (text.length() <= 0))
				return result;
			String value = "";
			int i = 0;
			while (i < text.length())
			{
				if (!Character.isDigit(text.charAt(i)))
					break;
				value = new StringBuilder(String.valueOf(value)).append(text.charAt(i)).toString();
				++i;
			}
			if ((value != null) && (value.length() > 0))
				result = Integer.parseInt(value);
		}catch(Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Drops the header strings and the stop references; the stops array keeps its length and
	 * segments is left as it was.
	 */
	public void clear()
	{
		try
		{
			code = null;
			name = null;
			note = null;
			remarks = null;
			station = null;
			via = null;
			title = null;
			for (int i = 0; i < stops.length; ++i)
				stops[i] = null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setDirection(Direction direction)
	{
		this.direction = direction;
	}

	/**
	 * Requires one parsed row per stop; a size mismatch throws inside the try and is only printed,
	 * so neither pass runs, and with direction ERROR nothing is rebuilt.
	 */
	public void update(ArrayList parsedData)
	{
		try
		{
		if (parsedData.size() != stops.length)
			throw new IllegalArgumentException();
		if (direction != Direction.ERROR)
		{
			// Interpolation runs first because buildSegments skips type-two stops that still have
			// no times.
			interpolateTimes(parsedData);
			buildSegments(parsedData);
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public Direction getDirection() {
		return this.direction;
	}
	
	/**
	 * Converts HHMM digits to seconds since midnight: "930" gives (9*60+30)*60 = 34200; empty text
	 * gives -1, and non-numeric text makes parseInt throw NumberFormatException to the caller.
	 */
	public void setFirstTime(String time)
	{
		if(time.equals(""))
		{
			firstTime = -1;
		}else
		{
			int v = Integer.parseInt(time);
			firstTime = (v / 100 * 60 + v % 100) * 60;
		}
	}
	
	/**
	 * Same HHMM conversion as setFirstTime.
	 */
	public void setLastTime(String time)
	{
		if(time.equals(""))
		{
			lastTime = -1;
		}else
		{
			int v = Integer.parseInt(time);
			lastTime = (v / 100 * 60 + v % 100) * 60;
		}
	}

	public boolean isOutbound() {
		return direction == Direction.OUTBOUND;
	}
	
	/**
	 * Inverse of setFirstTime: 34200 is 570 minutes and prints "930"; a zero hour still prints one
	 * digit, so 1800 gives "030".
	 */
	public String getFirstTimeText()
	{
		if(firstTime == -1)
			return "";
		int v = firstTime / 60;
		return String.format("%01d%02d", v/60, v%60);
	}
	
	public String getLastTimeText()
	{
		if(lastTime == -1)
			return "";
		int v = lastTime / 60;
		return String.format("%01d%02d", v/60, v%60);
	}
}
