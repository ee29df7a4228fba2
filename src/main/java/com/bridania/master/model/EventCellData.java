/*
 * Holds the values that one event cell needs in memory: artist, event, stage, timing, ticketing
 * and a configurable button. It is a plain holder with a getter and a setter per field and no
 * checks, so whatever a caller sets is returned unchanged. A field that is never set keeps the
 * Java default of 0, false or null.
 */
package com.bridania.master.model;

public class EventCellData {

	private long artistId;
	private String imageUrl;
	private String eventTitle;
	private String stageName;
	private String ticketingUrl;
	private String ticketStatus;
	private String registrationUrl;
	private String commonButtonUrl;
	private String commonButtonText;
	private String commonButtonColor;
	private boolean isFeatured;
	private boolean isPaidEvent;
	/**
	 * Stored as a double, unlike the other counts here, so fractional values pass through
	 * unchanged.
	 */
	private double ticketsAvailable;
	/**
	 * An int while the ids and counts around it are long, so it cannot hold values above
	 * Integer.MAX_VALUE.
	 */
	private int artistLikes;
	private long eventId;
	private long stageId;
	/**
	 * Start and end times are kept as given; nothing checks that endTime is not earlier than
	 * startTime.
	 */
	private long startTime;
	private long endTime;
	private long eventTypeId;
	private long scheduledCount;


	public long getArtistId() {
		return artistId;
	}

	public int getArtistLikes() {
		return artistLikes;
	}

	/**
	 * Returns the value stored by setCommonButtonUrl despite the different name; there is no
	 * separate bottom URL field.
	 */
	public String getCommonBottomUrl() {
		return commonButtonUrl;
	}

	public String getCommonButtonColor() {
		return commonButtonColor;
	}

	public String getCommonButtonText() {
		return commonButtonText;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getEventId() {
		return eventId;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public long getEventTypeId() {
		return eventTypeId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRegistrationUrl() {
		return registrationUrl;
	}

	public long getScheduledCount() {
		return scheduledCount;
	}

	public long getStageId() {
		return stageId;
	}

	public String getStageName() {
		return stageName;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getTicketStatus() {
		return ticketStatus;
	}

	public String getTicketingUrl() {
		return ticketingUrl;
	}

	public double getTicketsAvailable() {
		return ticketsAvailable;
	}

	/**
	 * Paired with setFeatured; the boolean getters drop the get prefix, as isPaidEvent does with
	 * setPaidEvent.
	 */
	public boolean isFeatured() {
		return isFeatured;
	}

	public boolean isPaidEvent() {
		return isPaidEvent;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public void setArtistLikes(int artistLikes) {
		this.artistLikes = artistLikes;
	}

	public void setCommonButtonColor(String commonButtonColor) {
		this.commonButtonColor = commonButtonColor;
	}

	public void setCommonButtonText(String commonButtonText) {
		this.commonButtonText = commonButtonText;
	}

	public void setCommonButtonUrl(String commonButtonUrl) {
		this.commonButtonUrl = commonButtonUrl;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	public void setEventTypeId(long eventTypeId) {
		this.eventTypeId = eventTypeId;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPaidEvent(boolean isPaidEvent) {
		this.isPaidEvent = isPaidEvent;
	}

	public void setRegistrationUrl(String registrationUrl) {
		this.registrationUrl = registrationUrl;
	}

	/**
	 * The parameter named scheduled is stored as scheduledCount and read back through
	 * getScheduledCount.
	 */
	public void setScheduledCount(long scheduled) {
		this.scheduledCount = scheduled;
	}

	public void setStageId(long stageId) {
		this.stageId = stageId;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}

	public void setTicketingUrl(String ticketingUrl) {
		this.ticketingUrl = ticketingUrl;
	}

	public void setTicketsAvailable(double ticketsAvailable) {
		this.ticketsAvailable = ticketsAvailable;
	}
}
