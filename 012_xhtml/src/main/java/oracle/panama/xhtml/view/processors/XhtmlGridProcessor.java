package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.ViewElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XhtmlGridProcessor extends AbstractRenderer {
  
  /**
   * This is the per-thread layout state for the grid being built. rows holds Cell arrays, each
   * numCols long.
   */
  public static class StateInfo {
    int prevCellRow ;
    int prevCellCol;
    int curRow;
    int curCol;
    int numCols;
    int repeatRow;
    Vector rows = new Vector();
    boolean tablesCapable;
    String repeatLabel;
    
    public StateInfo() { 
    }
    
    public void init(XDevice device) {
      reset();
      // Any nonzero value of the tables media feature enables table layout.
      tablesCapable = device.getMediaFeatureInteger("tables") != 0;
    }
    
    public void reset() {            
      prevCellRow = 0;
      prevCellCol = 0;
      curRow = 0;
      curCol = 0;
      numCols = 0;
      repeatRow = 0;
      repeatLabel = null;
      rows.clear();
    }
  }
  
  /**
   * nodeVector collects the node plus any nodes attached later through addInPreviousOccupiedCell.
   * SPANCELL and EMPTY have no vector, so callers compare by identity before using it.
   */
  public static class Cell {
    Node node;
    int span;
    Vector nodeVector;
  
    public Cell(Node n, int span, Vector nodeVector) {
      this.node = n;
      this.span = span;
      this.nodeVector = nodeVector;
      if(n!=null)
        nodeVector.add(n);
    }
    
    public Node getNode() {return node;}
    public int getSpan() {return span;}
  }

  /*Cell objects are used to keep track of occupied, empty and grid cells*/
  public static final Cell SPANCELL = new Cell(null, 1, null);
  public static final Cell EMPTY = new Cell(null, 0, null);
  /**
   * A ThreadLocal gives each thread its own StateInfo, so the single shared instance can lay out
   * grids on several threads.
   */
  private static ThreadLocal threadLocalStateInfo = new ThreadLocal() {
      protected synchronized Object initialValue() {
        return new StateInfo();
      }
  };
  private static XhtmlGridProcessor instance = new XhtmlGridProcessor();
  
  private XhtmlGridProcessor(){
  }
  
  public static XhtmlGridProcessor getInstance() {
    return instance;
  }
  
  public void init(XDevice device) {
    ((StateInfo)threadLocalStateInfo.get()).init(device);
  }

  public static void reset() {
    ((StateInfo)threadLocalStateInfo.get()).reset();      
  }
  
  /**
   * Walks the children of the given element and replaces every grid element
   * with a grid element made of row and cell elements. Elements with
   * display:none are skipped.
   */

  public void processGridProperty(XMLElement e) throws Exception{
    try {
      Node n = e.getFirstChild();
      while(n!=null) {
        // The next sibling is read first because processGrid can replace n in the DOM, after which
        // n no longer leads to the rest of the children.
        Node nextNode = n.getNextSibling();
        if(n instanceof XMLElement)  {
          ViewElement ve = (ViewElement)n;
          String display = ve.getCSSProperty("display");
          if("none" != display) {
            if(isGrid((XMLElement)n))
              processGrid((XMLElement)n);
            else
              processGridProperty((XMLElement)n);
          }
        }
        n = nextNode;
      }
    }catch(Exception ex) {
      throw ex;
    }
  }

  boolean isGrid(XMLElement e) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    ViewElement ve = (ViewElement)e;
    String display = ve.getCSSProperty("display");
    if("grid".equals(display)) {
      if(info.tablesCapable)
        return true;
      // On devices without tables, select and select1 grids are not treated as grids.
      String lname = e.getLocalName();
      // grid for checkboxes, radiobuttons is created inline and hence not treated as grid
      if(lname != XFormsConstants.SELECT && lname != XFormsConstants.SELECT1)
        return true;
    }
    return false;
  }

  public void flattenNestedGrid(XMLElement e) throws Exception{
    // Each grid child is replaced by its flattened content; other elements are searched further down.
    try {
      Node n = e.getFirstChild();
      while(n!=null) {
        if(n instanceof XMLElement) {
          // This is read before flatten and removeChild take n out of the tree.
          Node nextNode = n.getNextSibling();
          if(isGrid((XMLElement)n)) {
            flatten(e, n, n);
            e.removeChild(n);
          }
          else
            flattenNestedGrid((XMLElement)n);
          n = nextNode;
        }
        else
          n = n.getNextSibling();
      }
    }catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Moves the children of n, grouped between nested grids, into shallow copies of n
   * that are inserted in parentElement before nodetobereplaced. Nested grids are
   * flattened the same way.
   */
  private void flatten(XMLElement parentElement, Node nodetobereplaced, Node n) {
    // insert flattened node in parentElement
    Node childNode = n.getFirstChild();
    // The children of n are cut into segments at each nested grid. For children a, G, b, the nodes
    // before G go into one shallow copy of n, G is flattened recursively, and b goes into another
    // copy. Each copy is inserted before nodetobereplaced, so the document order is kept.
    Node start_node = childNode;
    Node end_node = childNode;
    while(childNode!=null) {
      Node next = childNode.getNextSibling();
      if( (childNode instanceof XMLElement) && isGrid((XMLElement)childNode) ) {
        // end_node is set to the grid child so createAndReplace stops just before it. The
        // assignment at the end of the loop only holds until the next grid child is found.
        end_node = childNode;         
        createAndReplace(parentElement, nodetobereplaced, n, start_node, end_node);
        flatten(parentElement, nodetobereplaced, childNode);
        start_node = next;   
      }      
      childNode = next;
      end_node = next;
    }
    createAndReplace(parentElement, nodetobereplaced, n, start_node, null);      
  }
  
  private void createAndReplace(XMLElement e, Node nodetobereplaced, Node n, Node start, Node end) {
    // An empty segment yields nothing, for example two adjacent grids or a grid as the last child.
    if(start==null || start==end)
      return;
    // The shallow clone keeps n's name and attributes but not its children. Whitespace-only text
    // is not moved, and the clone is inserted only if it received children.
    Node cloneNode = n.cloneNode(false);
    do{
      Node next = start.getNextSibling();
      if(start.getNodeType()==Node.TEXT_NODE) {
        if(!"".equals(start.getNodeValue().trim()))
          cloneNode.appendChild(n.removeChild(start));
      }
      else
        cloneNode.appendChild(n.removeChild(start));
      start = next;
    }while(start!=null && start!=end);

    if(cloneNode.hasChildNodes()) {
      e.insertBefore(cloneNode, nodetobereplaced);
    }       
  }
 
  private boolean isRepeatElement(Node n) {
    if(n.getNodeType() == Node.ELEMENT_NODE) {
      String lname = n.getLocalName();
      return (XFormsConstants.REPEAT.equals(lname) || XFormsConstants.ITEMSET.equals(lname));
    }
    return false;
  }

  private boolean isElementGridCapable(XMLElement e) {
    // These elements are not grid friendly for use in tables, so their labels are not given cells of their own.
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    if(!info.tablesCapable)
      return false;
    String name = e.getLocalName();
    // Trigger and submit keep their label inside the element instead of in a separate cell.
    return !(name == XFormsConstants.TRIGGER || name == XFormsConstants.SUBMIT);
  }

  private boolean addInNewCell(XMLElement n) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    String lname = n.getLocalName();
    // On devices without tables, each form control starts a new cell. On table devices, only
    // display:grid-cell does.
    if(!info.tablesCapable)
      return (lname.equals(XFormsConstants.INPUT) ||
                  lname.equals(XFormsConstants.SECRET) ||
                      lname.equals(XFormsConstants.RANGE) ||
                          lname.equals(XFormsConstants.TEXTAREA) ||
                              lname.equals(XFormsConstants.TRIGGER) ||
                                  lname.equals(XFormsConstants.SUBMIT) ||
                                      lname.equals(XFormsConstants.SELECT) ||
                                          lname.equals(XFormsConstants.SELECT1)
      );
      else
        return false;
  }

  /**
   * Returns true if the grid row does not contain any nodes of interest
   * @param i - row index
   */
  private boolean emptyRow(int i) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    Cell[] cells = getRow(i);
    for (int j = 0; j < info.numCols; j++) {
      Cell cell = cells[j];
      if(cell == EMPTY || cell == SPANCELL)
        continue;
      else{
        Vector nodeVector = cell.nodeVector;
        int vsize = nodeVector.size();
        // In repeats with labels "once", every copy after the first treats a cell that holds only
        // an XForms label as empty. Its label is shown in the first copy only.
        if(vsize == 1 && info.repeatLabel == "once" && info.repeatRow > 0) {          
          Node n = (Node)nodeVector.get(0);
          if(n==null || (n.getLocalName() == XFormsConstants.LABEL && n.getNamespaceURI() == XFormsConstants.XFORMS_NAMESPACE_URI))
            continue;
          return false;
        }
        else {
          for(int k=0; k<vsize; k++) {
            if(nodeVector.get(k)!=null) {
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Determine  the number of columns in a row from the property '_orcl-grid-cells'
   * @param e - grid node
   */
  private void setGridContext(XMLElement e) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    info.reset();
    ViewElement ve = (ViewElement)e;
    try {
      // If the property cannot be parsed, numCols stays 0 and is then defaulted to 2.
      info.numCols = Integer.parseInt(ve.getCSSProperty("_orcl-grid-cells"));
    }
    catch(Exception ignore) {
    }
    if(info.numCols == 0 )
      info.numCols = 2;
    if(isRepeatElement(e))  {
      info.repeatLabel = ve.getCSSProperty("_orcl-repeat-labels");
    }
  }

  private void processGrid(XMLElement e) throws Exception{
    try {
      // The order matters. setGridContext resets the thread's state and sets numCols, which
      // processGridElement and insertGrid depend on.
      setGridContext(e);
      processGridElement(e);
      insertGrid(e);
    }catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * create grid element and the associated data structure.
   */
  private void insertGrid(XMLElement e) throws Exception{
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    Node parentNode = e.getParentNode();
    XMLElement grid = createGridElement(e);
    if(grid != null) {
      if(isRepeatElement(e)) {
        if(info.tablesCapable) {
          tablesCapableRepeat(grid, e);
        }
        else {
          // Without tables, a single copy holds the grid rows.
          XMLElement repeat = (XMLElement)e.cloneNode(false);
          if(repeat != null) {
            repeat = convertGridToElement(repeat, false);
            if(repeat!=null)
              grid.appendChild(repeat);
          }
        }
        // The repeat is replaced only when at least one copy was appended.
        if(grid.hasChildNodes()) {
          // replace the repeat with the grid
          parentNode.insertBefore(grid, e);
          parentNode.removeChild(e);
        }
      }
      else {
        // Insert grid element into dom
        grid = convertGridToElement(grid, false);
        if(grid!=null) { // Don't insert empty grids
          parentNode.insertBefore(grid, e);
          parentNode.removeChild(e);
        }
      }
    }
  }

  private void tablesCapableRepeat(XMLElement grid, XMLElement e) throws Exception{
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    // Builds at most two copies of the repeat. When repeatLabel is "once", the first copy
    // (repeatRow 0) gets deep clones of the cell nodes, so the second copy can take the original
    // nodes. Any other value returns after the first copy.
    for(info.repeatRow=0; info.repeatRow<2; info.repeatRow++) {
      boolean clone = (info.repeatLabel == "once" && info.repeatRow == 0);
      XMLElement repeat = (XMLElement)e.cloneNode(false);
      if(repeat != null) {
        repeat = convertGridToElement(repeat, clone);
        if(repeat!=null) {
          grid.appendChild(repeat);          
          // The start attribute is repeatRow+1, giving "1" and then "2". Only the first copy is
          // marked _first_row_.
          repeat.setAttributeNS("urn:oracle:iasw-internal:mxml.1.0", ViewConstants.EXTRA_NS_PREFIX_KEY+":start", (String.valueOf(info.repeatRow+1)));
          if(info.repeatRow == 0)
            repeat.setAttributeNS("urn:oracle:iasw-internal:mxml.1.0", ViewConstants.EXTRA_NS_PREFIX_KEY+":_first_row_", "true");        
        }

      }
      if(info.repeatLabel!="once")
        return;
    }
  }
  /**
  Grid element processing:
  Children with display:grid-cell, and on devices without tables the form controls,
  are placed in a new cell of the grid. Other visible elements and non-blank text
  are added to the previously occupied cell.
   */
  private void processGridElement(XMLElement e) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    // loop through the nodes and add them in the grid rows
    for( Node n=e.getFirstChild(); n!=null; n=n.getNextSibling() ) {
      switch(n.getNodeType()) {
        case Node.ELEMENT_NODE: {
          ViewElement ve = (ViewElement)n;
          String displayProp = ve.getCSSProperty("display");          
          if( "grid-cell" == displayProp ||
              addInNewCell((XMLElement)n) ) {
            add(n, info.curRow, info.curCol, getSpan(n));
          }
          else  {
            if( "none"!= displayProp )
              addInPreviousOccupiedCell(n);            
          }
          break;
        }
        case Node.TEXT_NODE:
          String value = n.getNodeValue();
          if(value!=null && !"".equals(value.trim())) // skip whitespace-only text
            addInPreviousOccupiedCell(n);
          break;
      }
    }
  }

  private XMLElement createGridElement(XMLElement e) throws Exception{
    ViewDocument doc = (ViewDocument)e.getOwnerDocument();
    XFormsAbstractElement xe = ((ViewElement)e).getXFormsElement();
    ViewElement grid = (ViewElement)doc.createElement(xe, ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY+":grid");
    if(grid!=null) {
      copyAttributes(grid, e);          
      if(e.getNamespaceURI() == XFormsConstants.XFORMS_NAMESPACE_URI) {
        String lname = e.getLocalName();
        // The ui attribute on select becomes "checkbox" on the grid, and on select1 it becomes
        // "radio".
        if(lname == XFormsConstants.SELECT && e.hasAttributeNS(null,"ui"))
          grid.setAttributeNS(null, "ui", "checkbox");
        else if(lname == XFormsConstants.SELECT1 && e.hasAttributeNS(null, "ui"))
          grid.setAttributeNS(null, "ui", "radio");
      } 
      return grid;
    }
    return null;
  }

  // convert to tree node and incl repeat and its row/cell.
  private XMLElement convertGridToElement(XMLElement grid, boolean clone) throws Exception{
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    Document doc = grid.getOwnerDocument();
    boolean emptygrid = true;
    // Rows for which emptyRow is true produce no row element.
    for (int i = 0, rsize = info.rows.size(); i < rsize; i++) {
      if(emptyRow(i)) 
        continue;
      Node rowNode = doc.createElementNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY+":row");
      Cell[] cells = getRow(i);
      Cell cell;
      for(int j = 0; j < info.numCols; j++) {
        cell = cells[j];
        if(cell == EMPTY) {
            // On table devices, empty cells are emitted so the columns stay aligned.
            if(info.tablesCapable) {              
              Node cellNode = doc.createElementNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY+":cell");
              rowNode.appendChild(cellNode);
            }
            continue;
        }
        else if(cell == SPANCELL) {
          // No element is created here; the spanning cell's cellspan attribute covers this column.
          continue;
        }
        Node cellNode = doc.createElementNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY+":cell");
        if(cell.span>1) {
          ((XMLElement)cellNode).setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY+":cellspan", String.valueOf(cell.span));
        }
        Vector nodeVector = cell.nodeVector;
        int vsize = nodeVector.size();
        // This is the same label rule as in emptyRow. In later "once" copies, a cell whose only
        // node is a label gets no content.
        if(vsize == 1 && info.repeatLabel == "once" && info.repeatRow > 0) {
          Node n = (Node)nodeVector.get(0);
          if (n!=null && (n.getLocalName() != XFormsConstants.LABEL || n.getNamespaceURI() != XFormsConstants.XFORMS_NAMESPACE_URI)){
              Node cn = (clone)? n.cloneNode(true): n;
              cellNode.appendChild(cn);
            }
        }
        else {
          for(int k=0; k<vsize; k++) {
            Node n = (Node)nodeVector.get(k);
            if(nodeVector.get(k)!=null) {
              Node cn = (clone)? n.cloneNode(true): n;
              cellNode.appendChild(cn);             
            }
          }
        }
        rowNode.appendChild(cellNode);
      }
      emptygrid = false;
      grid.appendChild(rowNode);
    }
    // A null result means every row was empty, and callers then leave the original element in
    // place.
    return (emptygrid)? null: grid;      
  }

  /**
   * Returns span for <grid-cell> or <label> spans
   */
  public int getSpan(Node node) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    // "all" means numCols. Fractions are truncated, so "2.7" gives 2. Larger values are clamped to
    // numCols, and unparsable values keep the span at 1.
    int ispan = 1;
    if(node.getNodeType() == Node.ELEMENT_NODE) {
      ViewElement ve = (ViewElement)node;
      String span = ve.getCSSProperty("_orcl-grid-cellspan");
      try {
        if("" != span){
          if("all" == span)
            ispan = info.numCols;
          else
           ispan = (int)Double.parseDouble(span);

           if(ispan>info.numCols)
             ispan = info.numCols;
        }
      }catch(Exception e){}
    }
    return ispan;
  }

 /**
  * @param node       : thing to be added in the grid, already preconditioned.
  * @param row,col    : absolute position in the grid where the element should ideally go.
  * @param span       : horizontal span of the element in units of a cell width.
  */
  private void add(Node node, int row, int col, int span) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();

    //label rhs/lhs-related variables
    ViewElement cap = null;
    String captionside = "left";
    int capspan = 1; 

    //spans and width variables. Add side label based on constraints
    int elementWidth = span;
    int downElementWidth = span;
    int elementHeight = 1;

    // Get the label child of this node
    NodeList childNodes = node.getChildNodes();
    ViewElement e = (node.getNodeType() == Node.ELEMENT_NODE) ? (ViewElement)node: null;

    if(e != null && isElementGridCapable(e)) {      
      for(int i = 0, childCount = childNodes.getLength(); i < childCount; i++) {
        Node child = childNodes.item(i);
        if(child instanceof XMLElement && child.getLocalName()==XFormsConstants.LABEL) {
          cap = (ViewElement)child;
          break;
        }
      }
      if(cap != null) {     
        String css_display = e.getCSSProperty("display");
        String cap_css_display = cap.getCSSProperty("display");
        if("grid-cell" == cap_css_display && "grid-cell" == css_display) {
          captionside = cap.getCSSProperty("_orcl-label-side");

          if("" == captionside)
            captionside = "left";

          //compute label span
          capspan = getSpan(cap);

          //use border conditions along with caption side to decide whether or not to add the side label
          if("right" == captionside || "left" == captionside) {
            // This handles a side label that would not fit in the row. For example, with numCols
            // 2, span 1 and capspan 2, the total is 3, which exceeds 2, so the label is moved on
            // top and the element takes two rows.
            if(elementWidth + capspan > info.numCols)  {
              // lhs or rhs associated cell would invade the next row (break the right edge) =>put the label on the top!
              captionside = "top";
              elementHeight = 2;
              elementWidth = capspan;
              downElementWidth = span;
            }
            else
              elementWidth += capspan;
          }
          else if(captionside=="top") {
            elementHeight = 2;
            elementWidth = capspan;
            downElementWidth = span;
          }
          else if(captionside=="bottom") {
            elementHeight = 2;
            downElementWidth = capspan;
          }
        }
        else
          cap = null;
      }
    }

    // Find free space to add into the grid using the variables set in previous 'if' block.
    //If there are no gaps, then place a new row.
    if(col >= info.numCols ) {col = 0; row++;}
    Cell[] cells = getRow(row);
    // Tries at most 50 placements. Each try either moves one column right or, when the footprint
    // would cross the right edge, moves to column 0 of the next row. If the tries run out, the row
    // and column reached by then are used as they are.
    for(int tries = 50; tries>0; tries--) {
      if(col + elementWidth > info.numCols) {
        row++;
        cells = getRow(row);
        col = 0;
      }
      else {
        boolean found = true;
        for( int w=0; w < elementWidth; w++ ) {
          if( cells[col+w] != EMPTY ) {
            found = false;
            break;
          }
          // consider the below row if the cell in it to be spanned is empty
          if(w==0 && elementHeight==2) {
            Cell[] downCells = getRow(row+1);
            if(col + downElementWidth <= info.numCols) {
              for( int k=0; k < downElementWidth; k++ ) {
                if( downCells[col+k] != EMPTY ) {
                  found = false;
                  break;
                }
              }
            }
            else
              found = false;
          }
          if(!found) break;
        }
        if(found)
          break;
        col++;
      }
    }

    // The previous cell records where following non-cell elements and text attach.
    info.prevCellCol = col;
    info.prevCellRow = row;
    
    if ( cap==null ) {
      addCell(cells, col, node, span);
    }
    else if("right" == captionside ) {
      addCell( cells, col, node, span );
      // When repeatLabel is "none", the label's slot is kept as an empty cell, so the column layout stays
      // the same. The label is still removed from the element.
      if(info.repeatLabel == "none") 
        addCell( cells, col+span, null, capspan );
      else  {
        addCell( cells, col+span, cap, capspan );
      }
      // the label now has its own cell
      if(e!=null) 
        removeLabel(e);
    }
    else if("top" == captionside) {
      if(info.repeatLabel == "none")
        addCell( cells, col, null, capspan );
      else
        addCell( cells, col, cap, capspan );
      addCell( getRow(row+1), col, node, span );
      // Content that follows should attach to the control in the lower row, not to the label above
      // it.
      info.prevCellRow = row+1; // associate the comments with the 'node'
      // the label now has its own cell
      if(e!=null) 
        removeLabel(e);
    }
    else if("bottom" == captionside) {
      addCell( cells, col, node, span );
      if(info.repeatLabel == "none")
        addCell( getRow(row+1), col, null, capspan );
      else
        addCell( getRow(row+1), col, cap, capspan );
      // the label now has its own cell
      if(e!=null) 
        removeLabel(e);
    }
    else { // label on the left
      if(info.repeatLabel == "none")
        addCell( cells, col, null, capspan );
      else
        addCell( cells, col, cap, capspan );
        
      addCell( cells, col+capspan, node, span );
      // Later content attaches to the control, which sits to the right of the label.
      info.prevCellCol = col + capspan;
      // the label now has its own cell
      if(e!=null) 
        removeLabel(e);
    }
    // The next search starts after the whole footprint, including a side label.
    col += elementWidth;// Beginning from here the next check is made. row is ok.

    //maintain the curRow and curCol variables
    info.curRow = row;
    info.curCol = col;
  }

  /**
   * The head cell is set, and the following cells up to col+span are marked SPANCELL, clipped at
   * numCols. For example, with col 1, span 3 and numCols 3, cells[1] is the head and cells[2] is
   * SPANCELL. A null node leaves a head cell with no content that carries the span.
   */
  private void addCell( Cell[] cells, int col, Node node, int span ) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    if(node != null)
      cells[col] = new Cell(node, span, new Vector() );
    else
      cells[col] = new Cell(null, span, new Vector() );
    int max;
    if ( col+span > info.numCols ) max = info.numCols;
    else max = col+span;
    for ( int i=col+1; i<max; i++ ) {
      cells[i] = SPANCELL;
    }
  }

  private void addInPreviousOccupiedCell(Node n) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    Cell[] cells = getRow(info.prevCellRow);    
    // If the previous position holds no real cell, such as before anything was placed, the node
    // gets its own cell at the current position.
    if(cells[info.prevCellCol]!=EMPTY && cells[info.prevCellCol]!=SPANCELL){
      Vector nodeVector = cells[info.prevCellCol].nodeVector;
      nodeVector.add(n);
    }
    else
      add(n, info.curRow, info.curCol, getSpan(n));
  }

  /**
   * Grows the row list on demand with rows filled with EMPTY. For example, with 2 rows and a
   * request for row 4, three rows (indices 2, 3 and 4) are added, so any row index at or past the
   * end is valid.
   */
  private Cell[] getRow(int row) {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    Cell[] cells;
    if(row>= info.rows.size()) {
      int size = info.rows.size();
      for(int i=0; i<=(row-size); i++) {
        cells = makeRow();
        info.rows.add(cells);
      }
    }

    cells = (Cell[])info.rows.get(row);
    if(cells==null) {
      cells = makeRow();
      info.rows.set(row, cells);
    }
    return cells;
  }

  private Cell[] makeRow() {
    StateInfo info = (StateInfo)threadLocalStateInfo.get();
    // Rows are sized by numCols when they are made, so numCols must be set by setGridContext
    // before the first getRow call for a grid. reset clears the old rows.
    Cell[] cells = new Cell[info.numCols];
    for(int i=0; i<cells.length; i++)
      cells[i]=EMPTY;
    return cells;
  }

  public void removeLabel(XMLElement e) {
    NodeList nl = e.getChildrenByTagName(XFormsConstants.LABEL, XFormsConstants.XFORMS_NAMESPACE_URI);
    int len = nl.getLength();
    for(int i=0; i<len; i++)
      e.removeChild( nl.item(i) );
  }
}
