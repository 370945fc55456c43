/*
 * Turns an item count, a page size and a requested page number into a clamped page number, the
 * page count, the previous and next page numbers and the index range of the items on that page.
 * The constructor only stores the page size, so init must run before the getters return anything
 * useful. setPageSize recomputes nothing, so init has to be called again after it.
 */
package com.evtavel.util;

import java.io.Serializable;

/**
 * Used to control pagination.
 */
public class PageControls implements Serializable {

    private int m_iNumberOfItems;
    private int m_iPageSize;

    private int m_iPageNumber;
    private int m_iTotalPages;
    private int m_iPreviousPageNumber;
    private int m_iNextPageNumber;

    private int m_iFromIndex;
    private int m_iToIndex;

    private boolean m_bFirstPage = true;
    private boolean m_bLastPage = true;
    private boolean m_bInit = false;

    /**
     * The page size must be non-zero, because init divides the item count by it.
     */
    public PageControls(int iPageSize) {
        m_iPageSize = iPageSize;
    }

    public void init(int iNumberOfItems, int iPageNumber) {
        m_bInit = true;
        // store different items
        m_iNumberOfItems = iNumberOfItems;
        m_iPageNumber = iPageNumber;

        // set other pertinent values if necessary
        m_iTotalPages = m_iNumberOfItems / m_iPageSize;
        // This rounds the page count up: 23 items at page size 10 give 23/10 = 2, and the
        // remainder of 3 raises it to 3 pages.
        if (m_iNumberOfItems - (m_iTotalPages * m_iPageSize) != 0) {
            m_iTotalPages++;
        }
        if (m_iPageNumber < 1) m_iPageNumber = 1;
        // With zero items the total is 0, so a page number first raised to 1 is then lowered to 0.
        // The from index clamp below covers the negative start that results.
        if (m_iPageNumber > m_iTotalPages) m_iPageNumber = m_iTotalPages;

        // from and to entities (calculate)
        m_iFromIndex = (m_iPageNumber * m_iPageSize) - m_iPageSize;
        // The to index is exclusive: page 3 of 23 items at size 10 gives from 20 and to 30, which
        // is cut to 23.
        m_iToIndex = m_iFromIndex + m_iPageSize;
        if (m_iToIndex > m_iNumberOfItems) {
            m_iToIndex = m_iNumberOfItems;
        }
        if (m_iFromIndex < 0) {
            m_iFromIndex = 0;
        }
        // first and last page
        m_bFirstPage = m_iPageNumber <= 1;
        // Both flags stay true when there is one page or none.
        m_bLastPage = m_iPageNumber >= m_iTotalPages;
        // previous and next page
        m_iPreviousPageNumber = m_iPageNumber;
        m_iNextPageNumber = m_iPageNumber;
        // At either end the previous or next number stays equal to the current page rather than
        // leaving the range.
        if (!m_bFirstPage) {
            m_iPreviousPageNumber--;
        }
        if (!m_bLastPage) {
            m_iNextPageNumber++;
        }
    }

    public boolean isInitialized() {
        return m_bInit;
    }

    public int getFromIndex() {
        return m_iFromIndex;
    }

    public int getToIndex() {
        return m_iToIndex;
    }

    public int getNumberOfItems() {
        return m_iNumberOfItems;
    }

    public int getPreviousPageNumber() {
        return m_iPreviousPageNumber;
    }

    public boolean isFirstPage() {
        return m_bFirstPage;
    }

    public boolean isLastPage() {
        return m_bLastPage;
    }

    public int getPageNumber() {
        return m_iPageNumber;
    }

    public int getPageSize() {
        return m_iPageSize;
    }

    public void setPageSize(int iPageSize) {
        m_iPageSize = iPageSize;
    }

    public int getNextPageNumber() {
        return m_iNextPageNumber;
    }

    public int getTotalPageCount() {
        return m_iTotalPages;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(" {m_iNumberOfItems=");
        buf.append(m_iNumberOfItems);
        buf.append(";m_iPageNumber=");
        buf.append(m_iPageNumber);
        buf.append(";m_iTotalPages=");
        buf.append(m_iTotalPages);
        buf.append(";m_iPreviousPageNumber=");
        buf.append(m_iPreviousPageNumber);
        buf.append(";m_iNextPageNumber=");
        buf.append(m_iNextPageNumber);
        buf.append(";m_iFromIndex=");
        buf.append(m_iFromIndex);
        buf.append(";m_iToIndex=");
        buf.append(m_iToIndex);
        buf.append(";m_bFirstPage=");
        buf.append(m_bFirstPage);
        buf.append(";m_bLastPage=");
        buf.append(m_bLastPage);
        buf.append("}");
        return buf.toString();
    }
}
