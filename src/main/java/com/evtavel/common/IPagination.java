/*
 * Contract for paging state: a settable page size, the page count, current, previous and next page
 * numbers, the shown item bounds and flags for the first and last page.
 */
package com.evtavel.common;

public interface IPagination {
  public int getPageSize();
  public void setPageSize(int iPageSize);
  public int getPageCount();
  public int getShowingFrom();
  public int getShowingTo();
  public int getCurrentPageNumber();
  public int getNextPageNumber();
  public int getPreviousPageNumber();
  public boolean isFirstPage(); 
  public boolean isLastPage(); 
}
